package com.apple.buckyball.app;

import com.apple.buckyball.util.Rect;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MacWindowFunctions;

/**
 * A sheet: a window of the sheet class that is shown attached to its parent window, and hidden
 * from it again.
 */
public class SheetWindow extends Window {
    public SheetWindow(Window parent, int width, int height) {
        // kSheetWindowClass
        super("", parent, new Rect(0, 0, width, height), 11, 0);
    }

    /** A sheet is attached to its parent when it is shown, not grouped with it. */
    protected void addToParent() {
    }

    /**
     * Both calls run under the Carbon lock. Hiding does not touch the parent.
     */
    public void setVisible(boolean show) {
        try {
            CarbonLock.acquire();
            if (show) {
                MacWindowFunctions.ShowSheetWindow(getWindowPtr(), getParent().getWindowPtr());
                // The content tracking rectangle is set up each time the sheet is shown, after it
                // is attached.
                setupTrackingRectForWindowContent();
            }
            else {
                MacWindowFunctions.HideSheetWindow(getWindowPtr());
            }
        } finally {
            CarbonLock.release();
        }
    }
}
