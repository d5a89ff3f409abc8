/*
 * Checks that children of Canvas, Panel and ScrollPane are placed, scrolled and painted through
 * their peers' PenGraphics. The Drawing canvas makes many kinds of Graphics calls in paint and
 * records, for each paint, the Graphics class, the final clip and the color. From those records
 * the tests count paints and see which Graphics the peer handed over. The placed bounds are
 * checked in window coordinates and after scrolling. A second test checks that a copy of a
 * Graphics keeps its own clip.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.graphics.PenGraphics;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Canvas, Panel and ScrollPane: children placed, scroll position, paint and update with the peer's PenGraphics. */
class PaintingTest extends AWTJob {

    /** Paints lines, shapes, text and images, clips and XORs, and keeps what its Graphics was. */
    static class Drawing extends Canvas {
        /**
         * Synchronized because paint runs on the event thread while the test thread reads the
         * list.
         */
        final List<String> fPaints = Collections.synchronizedList(new ArrayList<>());

        public void paint(Graphics g) {
            g.setColor(Color.red);
            g.drawLine(0, 0, 10, 10);
            g.fillRect(2, 2, 5, 5);
            g.drawOval(0, 0, 20, 20);
            g.fillPolygon(new int[] { 0, 10, 5 }, new int[] { 0, 0, 8 }, 3);
            g.setFont(new Font("Serif", Font.BOLD, 14));
            g.drawString("text", 5, 15);
            // One rectangle is XORed with white, then paint mode returns, so the color recorded at
            // the end is still red.
            g.setXORMode(Color.white);
            g.fillRect(0, 0, 4, 4);
            g.setPaintMode();
            g.drawImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), 1, 1, null);
            // A new produced image is made from four pixels on every paint, then drawn at (3, 3).
            Image produced = createImage(new MemoryImageSource(2, 2, new int[] { -1, -1, -1, -1 }, 0, 2));
            g.drawImage(produced, 3, 3, null);
            // The clip is narrowed last, to 5 by 5 at the origin, which is the clip the record
            // shows.
            g.clipRect(0, 0, 5, 5);
            fPaints.add(g.getClass().getSimpleName() + " " + g.getClipBounds() + " " + g.getColor());
        }
    }

    @Test
    void childrenArePlacedScrolledAndPaintedThroughThePeers() throws Exception {
        Drawing canvas = place(new Drawing(), 10, 10, 100, 80);
        Panel panel = place(new Panel(null), 120, 10, 100, 100);
        Button inPanel = place(new Button("in"), 5, 6, 60, 20);
        panel.add(inPanel);
        ScrollPane pane = place(new ScrollPane(), 230, 10, 120, 120);
        Panel big = new Panel(null);
        big.setSize(400, 400);
        pane.add(big);
        show(10, 40, 400, 200, canvas, panel, pane);

        // shown: painted at once with a Graphics of the peer, clipped as the program asked
        assertEquals(List.of("PenGraphics java.awt.Rectangle[x=0,y=0,width=5,height=5] java.awt.Color[r=255,g=0,b=0]"),
                canvas.fPaints);
        VComponentPeer buttonPeer = peer(inPanel);
        Rectangle inWindow = new Rectangle();
        buttonPeer.getBoundsInWindow(inWindow);
        // The button at (5, 6) in a panel at (120, 10) lies at (125, 16) in the window.
        assertEquals(new Rectangle(125, 16, 60, 20), inWindow);
        // The button's peer has the panel's peer as its parent, not the frame's.
        assertSame(peer(panel), buttonPeer.getParent());

        pane.setScrollPosition(50, 60);
        settle();
        // Scrolling to (50, 60) moves the child by the negated position.
        assertEquals(new Point(-50, -60), big.getLocation());

        canvas.repaint(); // update through a paint event, which the peer paints a little later
        // Polls every 20 ms, at most 100 times or about two seconds, until a second paint has been
        // recorded.
        for (int i = 0; i < 100 && canvas.fPaints.size() < 2; i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(2, canvas.fPaints.size());
        Graphics g = canvas.getGraphics();
        assertInstanceOf(PenGraphics.class, g);
        // The peer's Graphics is clipped to the canvas's own 100 by 80 size.
        assertEquals(new Rectangle(0, 0, 100, 80), g.getClipBounds());
        // A child Graphics at (10, 20) sized 30 by 40 is clipped to its own size in its own
        // coordinates.
        Graphics moved = g.create(10, 20, 30, 40);
        assertEquals(new Rectangle(0, 0, 30, 40), moved.getClipBounds());
        moved.dispose();
        g.dispose();
        assertTrue(canvas.fPaints.get(1).startsWith("PenGraphics"));
    }

    @Test
    void aCopyKeepsItsClipWhenTheOriginalSetsAnother() throws Exception {
        Canvas canvas = place(new Canvas(), 10, 10, 100, 80);
        show(10, 40, 200, 120, canvas);

        Graphics g = canvas.getGraphics();
        g.setClip(0, 0, 50, 40);
        // The copy is made while the clip is 50 by 40; setting a new clip on the original
        // afterwards must leave the copy's clip alone.
        Graphics copy = g.create();
        g.setClip(5, 5, 10, 10);
        assertEquals(new Rectangle(0, 0, 50, 40), copy.getClipBounds());
        assertEquals(new Rectangle(5, 5, 10, 10), g.getClipBounds());
        copy.dispose();
        g.dispose();
    }
}
