package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;

import java.awt.Component;
import java.awt.Window;

import sun.awt.KeyboardFocusManagerPeerImpl;

/**
 * Keyboard focus manager peer of VToolkit. The focused window is the one the frame peers hold as
 * focused on the host; the focus owner is the one the focus manager sets. Focus changes
 * themselves reach AWT as events posted by the peers.
 */
class VKeyboardFocusManagerPeer extends KeyboardFocusManagerPeerImpl {

    /**
     * Guarded by this peer's lock; it is read and written only in the synchronized methods below.
     */
    private Component fFocusOwner;

    /**
     * The frame peers keep the focused window themselves.
     */
    public void setCurrentFocusedWindow(Window win) {
    }

    public Window getCurrentFocusedWindow() {
        SimpleFramePeer focused = SimpleFramePeer.getFocusedWindow();
        // Null when no frame peer holds the focus on the host. The cast assumes the focused peer's
        // component is a Window.
        return focused != null ? (Window) focused.getComponent() : null;
    }

    public synchronized void setCurrentFocusOwner(Component comp) {
        fFocusOwner = comp;
    }

    public synchronized Component getCurrentFocusOwner() {
        return fFocusOwner;
    }
}
