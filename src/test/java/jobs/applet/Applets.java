package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

/**
 * The test data of the applet tests: a code base folder (its name holds spaces) with a small
 * applet compiled into it, that logs its steps (whether it is active in start), its parameter
 * "greeting" and its thread into its public field events, shows a status from init, and there
 * asks to show the document its parameter "document" names, if any.
 */
final class Applets {

	/**
	 * Public and static, so events() can read it by reflection even though the class is not on the
	 * test's class path.
	 */
	static final String SOURCE = "public class EchoApplet extends java.applet.Applet {\n"
			+ "  public static final StringBuffer events = new StringBuffer();\n"
			+ "  public void init() {\n"
			+ "    events.append(\"init \" + getParameter(\"greeting\") + \" on \" + Thread.currentThread().getName() + \";\");\n"
			+ "    showStatus(\"status from init\");\n"
			+ "    String doc = getParameter(\"document\");\n"
			+ "    if (doc != null) {\n"
			+ "      try { getAppletContext().showDocument(new java.net.URL(doc), \"_blank\"); events.append(\"shown;\"); }\n"
			+ "      catch (java.net.MalformedURLException e) { events.append(e + \";\"); }\n"
			+ "    }\n"
			+ "  }\n"
			+ "  public void start() { events.append(isActive() ? \"start;\" : \"start while inactive;\"); }\n"
			+ "  public void stop() { events.append(\"stop;\"); }\n"
			+ "  public void destroy() { events.append(\"destroy;\"); }\n"
			+ "}\n";

	private Applets() {
	}

	/** A new code base folder with EchoApplet.class in it. */
	static Path codeBase() throws IOException {
		// The prefix holds spaces, so every URL made from this folder must encode them.
		Path dir = Files.createTempDirectory("applet code base");
		// The source goes under src, while -d puts EchoApplet.class at the folder's root, where
		// the code base is looked up.
		Path source = Files.writeString(Files.createDirectories(dir.resolve("src")).resolve("EchoApplet.java"), SOURCE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The compiler's messages go to out, so a failed compile shows them. The system compiler
		// is null on a runtime without one.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, out, out, "-d", dir.toString(), source.toString());
		assertEquals(0, rc, out.toString());
		return dir;
	}

	/** A page in dir holding html. */
	static URL page(Path dir, String html) throws IOException {
		// Each call overwrites page.html in that folder.
		return Files.writeString(dir.resolve("page.html"), html).toUri().toURL();
	}

	/** What the applet logged. */
	static String events(Applet applet) {
		try {
			// The field is static, so there is no instance; a reflection failure fails the test.
			return applet.getClass().getField("events").get(null).toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits up to ten seconds for condition. */
	static void await(BooleanSupplier condition, String what) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds; the check afterwards reports the final state.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean(), what);
	}

	/**
	 * Lets all code do anything: createApplet installs the applet security manager, under which
	 * the default policy would leave the test and its runner without the permissions they use.
	 */
	static void permitAll() {
		// Grants every permission to every protection domain.
		Policy.setPolicy(new Policy() {
			public boolean implies(ProtectionDomain domain, Permission permission) {
				return true;
			}
		});
	}
}
