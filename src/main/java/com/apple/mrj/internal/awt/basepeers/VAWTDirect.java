/*
 * Declares native entry points, backed by the "awt" library that is loaded when the class is
 * initialized. They set up, focus, defocus and dispose graphics ports and per-port drawing state
 * (foreground, font, clip, size), and flush a window buffer. Ports, state records and peers are
 * all passed as int handles.
 */
package com.apple.mrj.internal.awt.basepeers;

import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

public class VAWTDirect {
    static {

        // Runs in the static initializer, so the library is loaded before any native method here
        // can be called.
        AccessController.doPrivileged(new LoadLibraryAction("awt"));
    }

    /*
     * PortManager
     */

    static native int PortManager_Init(int cgrafPtr);

    static native void PortManager_Dispose(int grafPortHandle);

    static native void PortManager_Defocus(int componentPeerRef, int offset);

    static native void PortManager_PortDisposed(int grafPortHandle);

    /*
     * State of Port
     */

    static native int  PortState_Init(int cgrafPtr, int width, int height, int clipTop, int clipLeft, int clipBottom, int clipRight, int fixFlags, boolean bShouldEnableFix);

    static native void PortState_Dispose(int stateRecordHandle);

    static native void PortState_SetForeground(int stateRecordHandle, int awtrgb24);

    static native void PortState_SetFont(int stateRecordHandle, short fontNum, short fontSize, short txFace);

    static native int  PortState_Setup(int componentPeerRef, int stateRecordHandle);

    static native void PortState_Restore(int stateRecordHandle);

    static native void PortState_Defocus(int componentPeerRef, int stateRecordHandle);

    public static native void flushWindowBuffer(int windowRef);

}
