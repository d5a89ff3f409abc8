package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.JavaEmbedding.JE_AppletViewer;
import com.apple.mrj.JavaEmbedding.JE_AppletViewerFactory;
import com.apple.mrj.JavaEmbedding.JavaEmbedding;

import java.applet.Applet;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

import sun.plugin.AppletViewer;

/**
 * addNotify gives the viewer its peer and starts the applet: its class is loaded from the code
 * base on the applet's own thread, it gets its parameters, and init and start run (it is active
 * in start); closing the viewer runs stop and destroy, and takes the applet out of its context.
 * Without a status callback the status goes to the factory's stream, where a class missing from
 * the code base is reported.
 */
class AddNotifyTest extends HostStart {

	@Test
	void startsAndEndsTheApplet() throws Exception {
		Path codeBase = Applets.codeBase();
		ByteArrayOutputStream status = new ByteArrayOutputStream();
		// Autoflush, so text the viewer prints is already in the buffer when the test reads it.
		JE_AppletViewerFactory factory = new JE_AppletViewerFactory(new PrintStream(status, true));
		// The page is empty, so the code, the greeting and the size come only from the table.
		JE_AppletViewer viewer = factory.createAppletViewer(0, 0, Applets.page(codeBase, ""),
				CreateAppletTest.table("code", "EchoApplet", "greeting", "hello", "width", "100", "height", "50"));
		AppletViewer panel = (AppletViewer) viewer.getComponent(0);

		JavaEmbedding.addNotify(viewer);
		assertTrue(viewer.isDisplayable());
		// Init and start run on the applet's own thread, so this polls; getApplet stays null until
		// the class is loaded.
		Applets.await(() -> panel.getApplet() != null && Applets.events(panel.getApplet()).endsWith("start;"), "init and start");
		Applet applet = panel.getApplet();
		// The class came from the temporary code base, not from the test's class path.
		assertEquals(codeBase.toUri().toURL(), applet.getClass().getProtectionDomain().getCodeSource().getLocation());
		// The thread name applet-EchoApplet is derived from the code parameter.
		assertTrue(Applets.events(applet).startsWith("init hello on applet-EchoApplet;"), Applets.events(applet));
		assertTrue(status.toString().contains("status from init"), status.toString());
		assertSame(applet, panel.getAppletContext().getApplet("EchoApplet")); // its context finds it by name

		// Stop and destroy run on the applet's thread, so they are awaited, not asserted at once.
		viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
		Applets.await(() -> Applets.events(applet).endsWith("start;stop;destroy;"), "stop and destroy");
		assertFalse(viewer.isDisplayable());
		assertNull(panel.getAppletContext().getApplet("EchoApplet"));
	}

	@Test
	void reportsAMissingClass() throws Exception {
		ByteArrayOutputStream status = new ByteArrayOutputStream();
		JE_AppletViewer viewer = new JE_AppletViewerFactory(new PrintStream(status, true)).createAppletViewer(0, 0,
				Applets.page(Applets.codeBase(), ""), CreateAppletTest.table("code", "NoSuchApplet"));
		JavaEmbedding.addNotify(viewer);
		// The report must match this text exactly, including the final period.
		Applets.await(() -> status.toString().contains("load: class NoSuchApplet not found."), "the report");
		assertNull(((AppletViewer) viewer.getComponent(0)).getApplet());
		viewer.dispose();
	}
}
