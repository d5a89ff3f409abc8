package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

import sun.plugin.ActivatorAppletContext;
import sun.plugin.AppletViewer;

/**
 * The applet viewer: init loads the applet from its code base on the applet's own thread, with its
 * parameters, and runs its init; appletStart runs start; onClose runs stop and destroy and takes
 * the applet out of its context, which finds applets by name and shows their status. The code
 * base, code and name come from the parameters by the viewer's rules.
 */
class AppletViewerTest extends HostStart {

	/** A context that keeps the status it is shown. */
	static class Context extends ActivatorAppletContext {
		final List<String> fStatus = new Vector<>();

		public void showStatus(String status) {
			fStatus.add(status);
		}

		public void showDocument(URL url) {
		}

		public void showDocument(URL url, String target) {
		}
	}

	/** A viewer of the page document with the parameters names[i] = values[i]. */
	static class Viewer extends AppletViewer {
		Viewer(Context context, URL document, String... parameters) {
			super(context);
			setDocumentBase(document);
			for (int i = 0; i < parameters.length; i += 2)
				setParameter(parameters[i], parameters[i + 1]);
			initProperties();
		}

		protected String getParameterFromHTML(String name) {
			return null;
		}
	}

	@Test
	void runsTheAppletOnItsThread() throws Exception {
		Path codeBase = Applets.codeBase();
		Context context = new Context();
		Viewer viewer = new Viewer(context, Applets.page(codeBase, ""), "code", "EchoApplet.class",
				"Greeting", "hello", "name", "echo", "width", "100", "height", "50");
		viewer.init();
		viewer.appletStart();
		Applets.await(() -> viewer.getApplet() != null && Applets.events(viewer.getApplet()).endsWith("start;"),
				"init and start");
		Applet applet = viewer.getApplet();
		assertEquals(codeBase.toUri().toURL(), applet.getClass().getProtectionDomain().getCodeSource().getLocation());
		assertTrue(Applets.events(applet).startsWith("init hello on applet-EchoApplet.class;"), Applets.events(applet));
		assertSame(applet, context.getApplet("echo"));
		assertEquals(List.of(applet), Collections.list(context.getApplets()));
		assertTrue(context.fStatus.contains("status from init"), context.fStatus.toString());

		viewer.onClose(-1);
		Applets.await(() -> Applets.events(applet).endsWith("start;stop;destroy;"), "stop and destroy");
		Applets.await(() -> viewer.getApplet() == null, "the applet is let go");
		assertNull(context.getApplet("echo"));
	}

	@Test
	void findsCodeBaseCodeAndName() throws Exception {
		URL page = new URL("file:/pages/index.html");
		Context context = new Context();
		assertEquals(new URL("file:/pages/classes/"), new Viewer(context, page, "codebase", "classes").getCodeBase());
		assertEquals(new URL("file:/jars/"), new Viewer(context, page, "codebase", "classes", "java_codebase", "/jars").getCodeBase());
		assertEquals(new URL("file:/pages/"), new Viewer(context, page).getCodeBase());

		Viewer viewer = new Viewer(context, page, "classid", "java:a.B", "code", "C.class");
		assertEquals("a.B", viewer.getCode());
		assertEquals("a.B", viewer.getName());
		assertEquals("C", new Viewer(context, page, "code", "C.class").getName());
		assertEquals("D", new Viewer(context, page, "code", "C.class", "NAME", "D").getName());
	}
}
