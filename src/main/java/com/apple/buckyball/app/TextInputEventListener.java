package com.apple.buckyball.app;

/**
 * Receives the text input events that a <code>TextInputEventHandler</code> is installed for.
 */
public interface TextInputEventListener extends EventListener {
    /**
     * Handle the Unicode text of a key press that no input method took. Returns <code>true</code>
     * if the event was handled.
     */
    public boolean handleUnicodeForKeyEvent(TextInputEvent event);
}
