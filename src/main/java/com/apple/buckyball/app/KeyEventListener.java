package com.apple.buckyball.app;

/**
 * Receives the keyboard events that a <code>KeyEventHandler</code> is installed for. Each method
 * returns <code>true</code> if the event was handled.
 */
public interface KeyEventListener extends EventListener {
    public boolean handleKeyDown(KeyEvent event);

    public boolean handleKeyRepeat(KeyEvent event);

    public boolean handleKeyUp(KeyEvent event);

    /**
     * Called for kind 4, when modifier keys go down or up.
     */
    public boolean handleKeyModifiersChanged(KeyEvent event);
}
