/*
 * Checks that the toolkit hands out font peers, font metrics and glyph vectors, and that text
 * draws on a shown canvas. Font peers are shared for each name and style, and metrics objects are
 * shared for small sizes but made anew for large ones. The metrics must add up: a string's width
 * is the sum of its characters' widths, and the height is ascent, descent and leading together. A
 * glyph vector made through the canvas's render context is laid out by Font rather than natively,
 * then drawn with a string through the canvas's Graphics2D.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;

import org.junit.jupiter.api.Test;

import sun.awt.font.NativeFontWrapper;

/** Font peers, the toolkit's font metrics and glyph vectors drawn through the peer's graphics. */
class FontsTest extends AWTJob {

    @Test
    void fontPeersMetricsAndGlyphVectorsComeFromTheToolkit() throws Exception {
        VToolkit toolkit = VToolkit.sToolkit;
        // The font list must be exactly the old logical font names, in the same order.
        assertArrayEquals(NativeFontWrapper.kOldLogicalFontNames, toolkit.getFontList());

        VFontPeer bold = (VFontPeer) toolkit.getFontPeer("Serif", Font.BOLD);
        assertSame(bold, toolkit.getFontPeer("Serif", Font.BOLD));
        assertSame(bold, VFontPeer.getPeer("Serif", Font.BOLD | 4)); // styles beyond bold italic are masked off
        assertNotSame(bold, toolkit.getFontPeer("Serif", Font.PLAIN));
        // A name that is not logical still gets a peer of the same class.
        assertInstanceOf(VFontPeer.class, toolkit.getFontPeer("Times", Font.ITALIC)); // not a logical name

        Font serif = new Font("Serif", Font.PLAIN, 12);
        FontMetrics metrics = toolkit.getFontMetrics(serif);
        assertEquals("CGFontMetrics", metrics.getClass().getSimpleName());
        // The metrics keep the very Font they were asked for.
        assertSame(serif, metrics.getFont());
        assertSame(metrics, toolkit.getFontMetrics(new Font("Serif", Font.PLAIN, 12))); // kept for sizes 9 to 23
        Font large = new Font("Serif", Font.PLAIN, 30);
        // At size 30, outside the kept range, each call makes a new metrics object.
        assertNotSame(toolkit.getFontMetrics(large), toolkit.getFontMetrics(large));
        // The width of "ab" must equal the widths of 'a' and 'b' added together.
        assertEquals(metrics.charWidth('a') + metrics.charWidth('b'), metrics.stringWidth("ab"));
        assertEquals(metrics.getAscent() + metrics.getDescent() + metrics.getLeading(), metrics.getHeight());

        Canvas canvas = place(new Canvas(), 10, 10, 100, 50);
        show(10, 40, 200, 100, canvas);
        Graphics2D g = (Graphics2D) canvas.getGraphics();
        GlyphVector glyphs = serif.createGlyphVector(g.getFontRenderContext(), "Hello");
        assertEquals(5, glyphs.getNumGlyphs());
        assertEquals(0, NativeFontWrapper.getNativeGlyphVector(glyphs)); // Font lays it out itself
        // Both draws need only to run without failing; nothing of the output is checked.
        g.drawGlyphVector(glyphs, 3, 20);
        g.drawString("Hello", 3, 40);
        g.dispose();
    }
}
