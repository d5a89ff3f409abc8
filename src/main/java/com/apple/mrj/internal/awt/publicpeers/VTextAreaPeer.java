/*
 * Backs an AWT TextArea with a native text object. The constructor maps the TextArea's scrollbar
 * policy to frame option bits, and initialize turns the 'wwrs' control on or off from the
 * horizontal-scrollbar bit. Text edits go through replaceRange, which writes UTF-16 text into the
 * native object and then reports the change. Sizes come from font metrics plus scrollbar and
 * margin allowances, and several old-style methods delegate to the newer ones.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MacTextEditorFunctions;
import com.apple.mrj.macos.generated.TXNControlDataStruct;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.TextArea;
import java.awt.peer.TextAreaPeer;

class VTextAreaPeer extends VTextComponentPeer implements TextAreaPeer, ToolkitPeer {

    private static final int kScrollDimension = 16;

    /*
    METHODS
    */

    protected VTextAreaPeer(Component target) {
        super(target);

        // Bit 4 is set for SCROLLBARS_BOTH and SCROLLBARS_HORIZONTAL_ONLY and clear otherwise;
        // initialize reads only that bit.
        int scrollbars = ((TextArea) target).getScrollbarVisibility();
        if (scrollbars == TextArea.SCROLLBARS_BOTH)
            fFrameOptions |= 0xc;
        else if (scrollbars == TextArea.SCROLLBARS_HORIZONTAL_ONLY)
            fFrameOptions |= 4;
        else if (scrollbars == TextArea.SCROLLBARS_VERTICAL_ONLY)
            fFrameOptions |= 0x808;
        else
            fFrameOptions |= 0x800;
    }

    @Override
    public void insert(String s, int pos) {
        // An insertion is a replacement of the empty range pos..pos.
        replaceRange(s, pos, pos);
    }

    /**
     * Pending native edits are saved first so start and end index the current text. The native
     * write happens only when markInUse is true, but textChanged always runs. If the write starts,
     * the finally block marks the configuration drawn and disables undo even when the call throws.
     */
    @Override
    public void replaceRange(String s, int start, int end) {
        // Save any changes that have already been made
        syncNativeText();

        // Change line endings to be Mac-compatible
        String str = fixLineEnds(s);

        sync();
        if (markInUse()) {
            try {
                try {
                    CarbonLock.acquire();
                    setPort();
                    // 'utxt': UTF-16 text, two bytes per char
                    MacTextEditorFunctions.TXNSetData(fTXNObject, 1970567284, str.toCharArray(), str.length() * 2, start, end);
                    emptyUndoStack();
                } finally {
                    CarbonLock.release();
                }
            }

            finally {
                internalGetConfiguration().drawnIn();

                // Disable undo
                fCanUndo = false;
            }
        }

        // Catch the text change
        textChanged();
    }

    // From Superclass
    public synchronized void initialize() {
        super.initialize();

        sync();
        try {
            CarbonLock.acquire();
            setPort();
            // 'wwrs' control: 0 without a horizontal scrollbar, 1 with one
            if ((fFrameOptions & 4) == 0) {
                int[] controlTag = {2004316787};
                TXNControlDataStruct controlData = new TXNControlDataStruct();
                controlData.setSValue(0);
                MacTextEditorFunctions.TXNSetTXNObjectControls(fTXNObject, false, 1, controlTag, controlData.getArray());
            }
            else {
                int[] controlTag = {2004316787};
                TXNControlDataStruct controlData = new TXNControlDataStruct();
                controlData.setSValue(1);
                MacTextEditorFunctions.TXNSetTXNObjectControls(fTXNObject, false, 1, controlTag, controlData.getArray());
            }
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Always sizes for 10 rows and 60 columns, whatever the TextArea's own settings.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize(10, 60);
    }

    /**
     * Example: charWidth 7, font height 12, 10 rows, 60 columns and SCROLLBARS_BOTH give 462 + 16
     * + 6 = 484 wide and 120 + 16 + 6 = 142 high. SCROLLBARS_NONE adds no scrollbar space.
     */
    @Override
    public Dimension getPreferredSize(int rows, int columns) {
        Font font = getFont();

        boolean wantHorz;
        boolean wantVert;

        int scrollbars = ((TextArea) fComponent).getScrollbarVisibility();

        if (scrollbars == TextArea.SCROLLBARS_BOTH) {
            wantHorz = true;
            wantVert = true;
        } else {
            wantHorz = scrollbars == TextArea.SCROLLBARS_HORIZONTAL_ONLY;
            wantVert = scrollbars == TextArea.SCROLLBARS_VERTICAL_ONLY;
        }

        int width;
        int fontHeight;

        FontMetrics metrics = getFontMetrics(font);

        width = metrics.charWidth('9');
        // Multiplying before dividing keeps integer precision: 7 * 60 * 110 / 100 = 462.
        width = width * columns * 110 / 100; // add 10% margin
        fontHeight = metrics.getHeight();

        int height = fontHeight * rows;

        // A scrolling axis is at least three scrollbar widths. A vertical bar adds its width to
        // the width, and a horizontal bar adds its height to the height.
        if (wantHorz)
            width = Math.max(width, kScrollDimension * 3);
        if (wantVert) {
            height = Math.max(height, kScrollDimension * 3);
            width += kScrollDimension;
        }

        if (wantHorz) {
            height += kScrollDimension;
        }

        // Adds a fixed margin of 6 on each axis.
        width += 6;
        height += 6;

        return new Dimension(width, height);
    }

    /**
     * For a given row and column count, the minimum equals the preferred size.
     */
    @Override
    public Dimension getMinimumSize(int rows, int columns) {
        return getPreferredSize(rows, columns);
    }

    /**
     * Old-API names that delegate to insert, replaceRange and the size methods.
     */
    public void insertText(String s, int pos) {
        insert(s, pos);
    }

    public void replaceText(String s, int start, int end) {
        replaceRange(s, start, end);
    }

    public Dimension preferredSize(int rows, int columns) {
        return getPreferredSize(rows, columns);
    }

    public Dimension minimumSize(int rows, int columns) {
        return getMinimumSize(rows, columns);
    }
}
