package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.peer.LabelPeer;

/**
 * Peer for an AWT Label: caches the text as a char array and computes its drawing position lazily,
 * once per change of text, alignment, size or font.
 */
public class VLabelPeer extends VComponentPeer implements LabelPeer, ToolkitPeer {

    private String fTextString;
    private char fText[];
    private int fAlign;

    /**
     * Constructor
     */
    public VLabelPeer(final Label label) {
        super(label);
        fTextString = label.getText();
        fText = (fTextString != null) ? fTextString.toCharArray() : null;
        fAlign = label.getAlignment();
    }

    public Dimension getMinimumSize() {
        FontMetrics fontMetrics = getFontMetrics(getFont());
        String text = ((Label)getComponent()).getText();
        if (text == null) text = "";
        // Null text is measured as empty, so the minimum width is zero but the height still covers
        // one line plus 6.
        return new Dimension(fontMetrics.stringWidth(text), fontMetrics.getHeight() + 6);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();  //??? ok?
    }

    /**
     * Calculate the size, align the label text
     * @see setAlignment
     * @see setFont
     * @see setBounds
     */
    private void setup() {
        // Double-checked so most paints skip the lock; every setter clears fPositioned, forcing a
        // recompute on the next paint.
        if (!fPositioned) {
            synchronized(this) {
                if (!fPositioned) {
                                        //Calculate the char array to use in drawing.
                                        //Note: this change needs to be synchronized
                    if (fTextString != null) {
                        fText = fTextString.toCharArray();
                    } else {
                        fText = null;
                    }

                    FontMetrics fontMetrics = getFontMetrics(getFont());
                    // Baseline is centered vertically from height, ascent and leading; e.g. height
                    // 20, ascent 12, leading 2 gives (20+12+2-8)/2+1 = 14.
                    fLabelY = (fBounds.height + fontMetrics.getAscent() +
                                   fontMetrics.getLeading() - 8) / 2 + 1; // I don't know why the magic numbers work.
                    if (fAlign == Label.LEFT) {
                        fLabelX = 0;
                    } else {
                        // A null text counts as width zero, so right alignment puts fLabelX at the
                        // full width.
                        int stringWidth = (fText == null) ? 0 : fontMetrics.charsWidth(fText, 0, fText.length);
                        // Text wider than the bounds gives a negative x; the clip in paint trims
                        // it.
                        fLabelX = fBounds.width - stringWidth; //??? we should check whether this way it can clip
                        if (fAlign == Label.CENTER) {
                            // Halving the leftover space centers the text; e.g. width 100, text 40
                            // gives x 30.
                            fLabelX >>= 1;
                        }
                    }

                    fPositioned = true;
                }
            }
        }
    }

    /**
     * Paint using the component's graphics
     */
    public void reallyDoThePaintOrUpdate(boolean isUpdate) {   //??? isUpdate or not
        paint(fComponent.getGraphics());
    }

    /**
     * Paint immediately into the given graphics
     */
    public void internalPaintImmediately(Graphics g) {   //???
        paint(g);
    }

    /**
     * Paint.
     */
    public void paint(Graphics g) {
        setup(); // Make sure text position is set up

        // Background is filled first so a shorter new text leaves no trace of the previous one.
        g.setColor(getBackground());
        g.fillRect(0, 0, fBounds.width, fBounds.height);

        g.setColor(getForeground());
        g.clipRect(0, 0, fBounds.width, fBounds.height);
        if (fText != null) {
            g.drawChars(fText, 0, fText.length, fLabelX, fLabelY);
        }
    }

    /*
     * Label peer interface methods
     */
    public final void setText(String label) {
        fTextString = label;
        fText = (fTextString != null) ? fTextString.toCharArray() : null;
        // Text changed, so the cached positions are stale until setup runs again.
        fPositioned = false;                                    // Indicate that need to set positions
        repaint(100);
    }

    public void setAlignment (int alignment) {
        if (alignment != fAlign) {
            fAlign = alignment;
            fPositioned = false;         // Indicate that need to set positions
            repaint(50);
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        // Only a change of size moves the text; a pure move keeps the cached positions.
        if (height != fBounds.height  || width != fBounds.width) {
            fPositioned = false;    // Indicate that need to set positions
        }
        super.setBounds(x, y, width, height);   //??? Should we call super???
    }


    public boolean _setFont(Font f) {
        // Positions depend on font metrics, so they are recomputed only when the superclass
        // reports an actual change.
        if (super._setFont(f)) {
            fPositioned = false;   // Indicate that need to set positions
            return true;
        } else {
            return false;
        }
    }



    public String toString() {
        return super.toString() + " \"" + ((Label)fComponent).getText() + "\"";
    }

    private boolean fPositioned = false;          // Are text positions setup?
    private int fLabelX;                          // The x at which to start drawing the label
    private int fLabelY;                          // The y at which to start drawing the label
}
