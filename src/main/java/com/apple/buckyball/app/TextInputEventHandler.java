package com.apple.buckyball.app;

/**
 * Handles the Unicode-for-key events (kEventTextInputUnicodeForKeyEvent) sent to an event source
 * and passes them to its listener, or to its own method when it has no listener.
 */
public class TextInputEventHandler extends EventHandler implements TextInputEventListener {
    public TextInputEventHandler(EventSource source, TextInputEventListener listener) {
        // Installed only for kind 2, so handleEvent passes every event on without a switch.
        super(source, listener, TextInputEvent.kEventClass, kEventKinds);
    }

    Event wrapEventRef(int handlerRef, int eventRef) {
        // false: the wrapper must not release an event it was handed.
        return new TextInputEvent(handlerRef, eventRef, false);
    }

    boolean handleEvent(Event event) {
        return ((TextInputEventListener)getListener()).handleUnicodeForKeyEvent((TextInputEvent)event);
    }

    public boolean handleUnicodeForKeyEvent(TextInputEvent event) {
        // Without a listener the event is left unhandled.
        return false;
    }

    // kEventTextInputUnicodeForKeyEvent
    private static final int[] kEventKinds = { 2 };
}
