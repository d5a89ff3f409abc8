package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.mrj.JavaEmbedding.JE_AppletSecurity;
import com.apple.mrj.JavaEmbedding.JE_AppletViewer;
import com.apple.mrj.JavaEmbedding.JE_AppletViewerFactory;
import com.apple.mrj.JavaEmbedding.JavaEmbedding;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import jobs.HostStart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.plugin.AppletViewer;

/**
 * createApplet: the HTML attributes and parameters merge into one table with lowercase keys (an
 * attribute beats a parameter of the same name), the frame gets their width and height, and the
 * applet security manager is installed. Without tables the page at the URL is parsed instead,
 * and the frame gets the page's width and height. A width that is not a number, such as 100%, counts
 * as none. A factory makes one viewer, however often it is asked.
 */
class CreateAppletTest extends HostStart {

	@BeforeAll
	static void permitAll() {
		// Needed before any createApplet call, because that call installs the applet security
		// manager.
		Applets.permitAll();
	}

	@AfterAll
	static void removeSecurityManager() {
		// Setting the manager needs permission while a manager is installed; the all-permitting
		// policy grants it.
		System.setSecurityManager(null);
	}

	static Hashtable<String, String> table(String... entries) {
		Hashtable<String, String> table = new Hashtable<>();
		// Key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2)
			table.put(entries[i], entries[i + 1]);
		return table;
	}

	static Map<?, ?> parameters(Frame frame) {
		return ((AppletViewer) frame.getComponent(0)).getParameters();
	}

	@Test
	void mergesTheTables() throws Exception {
		Path codeBase = Applets.codeBase();
		// Attributes come first and parameters second. The attribute Width 200 beats the parameter
		// WIDTH 999, and all keys end up lowercase.
		Frame frame = JavaEmbedding.createApplet("file:" + codeBase.resolve("page.html"),
				table("CODE", "EchoApplet", "Width", "200", "height", "80"),
				table("Greeting", "hello", "WIDTH", "999"), 0, 0, 0);
		assertInstanceOf(JE_AppletViewer.class, frame);
		Map<?, ?> parameters = parameters(frame);
		assertEquals("EchoApplet", parameters.get("code"));
		assertEquals("hello", parameters.get("greeting"));
		assertEquals("200", parameters.get("width"));
		// Width 200 and height 80 from the merged table.
		assertEquals(new Dimension(200, 80), frame.getSize());
		assertInstanceOf(JE_AppletSecurity.class, System.getSecurityManager());
	}

	@Test
	void parsesThePage() throws Exception {
		Path codeBase = Applets.codeBase();
		// The commented-out tag must be skipped. Values are double-quoted, single-quoted and
		// unquoted, and tag and attribute names are in mixed case.
		Applets.page(codeBase, "<html><!-- <applet code=Other> --><body>\n<APPLET CODE=\"EchoApplet.class\" WIDTH=120 height='60' name=echo>\n"
				+ "<PARAM NAME=Greeting VALUE=\"hello there\">\n</APPLET></body></html>\n");
		// The folder's name holds spaces: createApplet encodes them.
		String url = "file:" + codeBase.resolve("page.html");
		Frame frame = JavaEmbedding.createApplet(url);
		Map<?, ?> parameters = parameters(frame);
		// The table keeps ".class" as written.
		assertEquals("EchoApplet.class", parameters.get("code"));
		assertEquals("hello there", parameters.get("greeting"));
		assertEquals("120", parameters.get("width"));
		assertEquals("echo", parameters.get("name"));
		assertEquals(new Dimension(120, 60), frame.getSize());
		// Without a codebase attribute, the code base is the page's folder, with its spaces
		// encoded as in toUri.
		assertEquals(codeBase.toUri().toURL(), ((AppletViewer) frame.getComponent(0)).getCodeBase());
	}

	@Test
	void takesAWidthThatIsNoNumberAsNone() throws Exception {
		Frame frame = JavaEmbedding.createApplet("file:" + Applets.codeBase().resolve("page.html"),
				table("code", "EchoApplet", "width", "100%", "height", "80"), null, 0, 0, 0);
		// "100%" gives width 0, while height 80 is kept.
		assertEquals(new Dimension(0, 80), frame.getSize());
	}

	@Test
	void factoryMakesOneViewer() throws Exception {
		JE_AppletViewerFactory factory = new JE_AppletViewerFactory(new PrintStream(new ByteArrayOutputStream()), 0, 0, 0);
		Path codeBase = Applets.codeBase();
		JE_AppletViewer first = factory.createAppletViewer(0, 0, Applets.page(codeBase, ""), table("code", "EchoApplet"));
		// The second request's table, with code Other, is ignored.
		JE_AppletViewer second = factory.createAppletViewer(0, 0, Applets.page(codeBase, ""), table("code", "Other"));
		assertSame(first, second);
		assertEquals("EchoApplet", parameters(second).get("code"));
	}
}
