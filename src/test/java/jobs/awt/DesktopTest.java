package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.cursors.CustomCursor;
import com.apple.mrj.internal.awt.publicpeers.VRobotPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** Cursors, beep, the screen's size and resolution, the system colours, and the robot. */
class DesktopTest extends AWTJob {

    @Test
    void cursorsBeepScreenAndSystemColours() throws Exception {
        Canvas canvas = place(new Canvas(), 10, 10, 100, 50);
        Canvas next = place(new Canvas(), 10, 60, 100, 20);
        show(10, 40, 200, 100, canvas, next);
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Cursor hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        canvas.setCursor(hand);
        assertSame(hand, ((VComponentPeer) peer(canvas)).getCursor());
        Cursor custom = toolkit.createCustomCursor(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(3, 4), "mine");
        assertInstanceOf(CustomCursor.class, custom);
        canvas.setCursor(custom);
        assertEquals(new Dimension(16, 16), toolkit.getBestCursorSize(20, 20));
        assertInstanceOf(CustomCursor.class, toolkit.getDesktopProperty("DnD.Cursor.CopyDrop"));

        // the mouse goes on to a canvas with the same cursor, which then takes a cursor of its own
        canvas.setCursor(hand);
        next.setCursor(hand);
        CursorManager.setCursorComponent((VComponentPeer) peer(canvas), hand);
        CursorManager.setCursorComponent((VComponentPeer) peer(next), hand);
        int[] shown = new int[1];
        next.setCursor(new CustomCursor(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(3, 4), "next") {
            protected void showNativeCursor() {
                shown[0]++;
            }
        });
        assertEquals(1, shown[0]);

        toolkit.beep();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        assertEquals(screen.getSize(), toolkit.getScreenSize());
        assertEquals(72, toolkit.getScreenResolution());

        // the highlight follows the host's; the host's black highlight gets white text
        assertEquals(Color.black.getRGB(), VToolkit.getHiliteRGB().computeRGB());
        assertEquals(Color.white.getRGB(), VToolkit.getHiliteTextRGB().computeRGB());
    }

    /**
     * A robot on the default screen gets VToolkit's peer, which hands mouse and key events to the
     * host; the stand-in's screen reads 0 at every pixel, so the colour is black.
     */
    @Test
    void robotMovesClicksTypesAndReadsPixels() throws Exception {
        Robot robot = new Robot();
        Field peer = Robot.class.getDeclaredField("peer");
        peer.setAccessible(true);
        assertInstanceOf(VRobotPeer.class, peer.get(robot));

        robot.mouseMove(30, 40);
        robot.mousePress(InputEvent.BUTTON1_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_MASK);
        robot.mouseWheel(2);
        robot.keyPress(KeyEvent.VK_A);
        robot.keyRelease(KeyEvent.VK_A);

        assertEquals(Color.black, robot.getPixelColor(30, 40));
        BufferedImage capture = robot.createScreenCapture(new Rectangle(5, 6, 10, 4));
        assertEquals(new Dimension(10, 4), new Dimension(capture.getWidth(), capture.getHeight()));
        assertEquals(Color.black.getRGB(), capture.getRGB(9, 3));
    }
}
