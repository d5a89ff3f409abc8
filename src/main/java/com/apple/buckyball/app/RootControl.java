package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.ControlFunctions;

/**
 * The root control of a window, which holds the window's other controls: the window's existing
 * root control, or a new one when it has none.
 */
class RootControl extends Control {
    RootControl(Window window) {
        super(window);
        int[] controlRef = new int[1];
        try {
            CarbonLock.acquire();
            // A nonzero status means there is no root control to get, so one is made. A failure to
            // make it throws ToolboxError.
            if (ControlFunctions.GetRootControl(window.getWindowPtrOpaque(), controlRef) != 0) {
                TB.check(ControlFunctions.CreateRootControl(window.getWindowPtrOpaque(), controlRef));
            }
        } finally {
            CarbonLock.release();
        }
        initialize(controlRef[0]);
    }
}
