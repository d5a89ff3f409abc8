/*
 * Checks that the applet's status and document requests go to the host rather than to the stream
 * when the viewer is built with the factory's callbacks. The test assumes CoreFoundation string
 * handles are handed out in increasing order. A string made before addNotify and one made after
 * therefore bracket every string the viewer created in between. Each handle in that range is read
 * back, and the applet's texts are looked for among them.
 */
package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.JavaEmbedding.JE_AppletViewer;
import com.apple.mrj.JavaEmbedding.JE_AppletViewerFactory;
import com.apple.mrj.JavaEmbedding.JavaEmbedding;
import com.apple.mrj.jdirect.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

import sun.plugin.AppletViewer;

/**
 * With the host's callbacks, the applet's showStatus and showDocument reach the host: the viewer
 * hands them to JavaEmbedding's host calls as CoreFoundation strings, and nothing goes to the
 * status stream.
 */
class HostCallbacksTest extends HostStart {

	@Test
	void statusAndDocumentReachTheHost() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		JE_AppletViewerFactory factory = new JE_AppletViewerFactory(new PrintStream(stream, true), 0x1000, 0x2000, 42);
		// Passing the factory's own callbacks instead of 0, 0 is what routes status and documents
		// to the host. The document parameter makes the applet call showDocument in init.
		JE_AppletViewer viewer = factory.createAppletViewer(factory.getStatusCallback(), factory.getShowDocumentCallback(),
				Applets.page(Applets.codeBase(), ""),
				CreateAppletTest.table("code", "EchoApplet", "document", "http://www.example.com/"));
		AppletViewer panel = (AppletViewer) viewer.getComponent(0);

		int before = StringUtil.toCFString("before");
		JavaEmbedding.addNotify(viewer);
		Applets.await(() -> panel.getApplet() != null && Applets.events(panel.getApplet()).endsWith("start;"), "init and start");
		int after = StringUtil.toCFString("after");

		// "shown;" means showDocument returned without an exception before the strings are
		// searched.
		assertTrue(Applets.events(panel.getApplet()).contains("shown;"), Applets.events(panel.getApplet()));
		List<String> toHost = new ArrayList<>();
		// Only the handles strictly between the two markers are tried, so the markers themselves
		// are left out.
		for (int cf = before + 1; cf < after; cf++) {
			try {
				toHost.add(StringUtil.fromCFString(cf));
			} catch (RuntimeException e) {
				// Released, or not a string.
			}
		}
		assertTrue(toHost.contains("status from init"), toHost.toString());
		assertTrue(toHost.contains("http://www.example.com/"), toHost.toString());
		// The target that the applet passed to showDocument reaches the host as a string of its
		// own.
		assertTrue(toHost.contains("_blank"), toHost.toString());
		// An empty stream shows that the callbacks replaced the stream rather than adding to it.
		assertEquals("", stream.toString());
		viewer.dispose();
	}
}
