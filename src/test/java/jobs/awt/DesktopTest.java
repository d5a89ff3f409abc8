package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.cursors.CustomCursor;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Cursors, beep, the screen's size and resolution, and the system colours. */
class DesktopTest extends AWTJob {

    @Test
    void cursorsBeepScreenAndSystemColours() throws Exception {
        Canvas canvas = place(new Canvas(), 10, 10, 100, 50);
        show(10, 40, 200, 100, canvas);
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Cursor hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        canvas.setCursor(hand);
        assertSame(hand, ((VComponentPeer) peer(canvas)).getCursor());
        Cursor custom = toolkit.createCustomCursor(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(3, 4), "mine");
        assertInstanceOf(CustomCursor.class, custom);
        assertEquals("mine", custom.getName());
        canvas.setCursor(custom);
        assertEquals(new Dimension(16, 16), toolkit.getBestCursorSize(20, 20));
        assertInstanceOf(CustomCursor.class, toolkit.getDesktopProperty("DnD.Cursor.CopyDrop"));

        toolkit.beep();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        assertEquals(screen.getSize(), toolkit.getScreenSize());
        assertEquals(72, toolkit.getScreenResolution());

        // the highlight follows the host's; the host's black highlight gets white text
        assertEquals(Color.black.getRGB(), VToolkit.getHiliteRGB().computeRGB());
        assertEquals(Color.white.getRGB(), VToolkit.getHiliteTextRGB().computeRGB());
    }
}
