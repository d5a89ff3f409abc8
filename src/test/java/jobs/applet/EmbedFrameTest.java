package jobs.applet;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.buckyball.app.Window;
import com.apple.buckyball.util.Rect;
import com.apple.mrj.JavaEmbedding.JE_AppletViewer;
import com.apple.mrj.JavaEmbedding.JE_AppletViewerFactory;
import com.apple.mrj.JavaEmbedding.JavaEmbedding;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

import sun.plugin.AppletViewer;

/**
 * The embedding calls on the runtime's own toolkit: embedFrame puts the frame into a host window
 * (a CarbonControlFrameHost), showFrame first gives it its peer and starts the applet, and shows
 * it on the next call; drawControl paints the frame now, and startStopAsyncDrawing turns painting
 * on paint events off and on. Without a peer drawControl throws, and embedFrame fails with an
 * Error for a window the host does not know.
 */
class EmbedFrameTest extends HostStart {

	@Test
	void embedsShowsAndDrawsTheFrame() throws Exception {
		Window host = new Window("Host", null, new Rect(10, 40, 410, 340), 6, 0x1F);
		JE_AppletViewerFactory factory = new JE_AppletViewerFactory(new PrintStream(new ByteArrayOutputStream()));
		JE_AppletViewer viewer = factory.createAppletViewer(0, 0, Applets.page(Applets.codeBase(), ""),
				CreateAppletTest.table("code", "EchoApplet", "width", "100", "height", "50"));
		viewer.setSize(100, 50);
		AppletViewer panel = (AppletViewer) viewer.getComponent(0);

		// The host window's pointer comes from a Window created through the host.
		assertTrue(JavaEmbedding.embedFrame(viewer, host.getWindowPtr()));
		// The first call only gives the frame its peer and starts the applet; the frame stays
		// hidden.
		JavaEmbedding.showFrame(viewer);
		assertTrue(viewer.isDisplayable());
		assertFalse(viewer.isVisible());
		Applets.await(() -> panel.getApplet() != null && Applets.events(panel.getApplet()).endsWith("start;"), "init and start");
		// The second call shows the frame.
		JavaEmbedding.showFrame(viewer, 10, 10);
		assertTrue(viewer.isVisible());

		assertDoesNotThrow(() -> JavaEmbedding.drawControl(viewer));
		// Both settings are tried on a frame with a peer; neither may throw.
		assertDoesNotThrow(() -> JavaEmbedding.startStopAsyncDrawing(viewer, 0));
		assertDoesNotThrow(() -> JavaEmbedding.startStopAsyncDrawing(viewer, 1));
		// Casts the frame's host to CarbonControlFrameHost, and with no port takes the frame out of
		// the host window.
		assertDoesNotThrow(() -> JavaEmbedding.moveAndClipFrame(0, viewer, 20, 30, 20, 30, 100, 50));
		// The viewer is disposed before the window that holds it.
		viewer.dispose();
		host.clientInitiateDispose();
	}

	@Test
	void drawControlNeedsAPeerAndEmbedFrameAHostWindow() {
		// A Frame that never got a peer makes drawControl throw NullPointerException.
		assertThrows(NullPointerException.class, () -> JavaEmbedding.drawControl(new Frame()));
		// No host window was created for 0x1234; the failure is an Error, not a false return.
		Error e = assertThrows(Error.class, () -> JavaEmbedding.embedFrame(new Frame(), 0x1234));
		assertEquals("CarbonControlFrameHost.embedFrameInWindow failed", e.getMessage());
	}
}
