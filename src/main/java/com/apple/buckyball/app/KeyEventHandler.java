package com.apple.buckyball.app;

/**
 * Handles the given kinds of keyboard events sent to an event source and passes each to the method
 * of its listener for that kind, or to its own methods when it has no listener.
 */
public class KeyEventHandler extends EventHandler implements KeyEventListener {
    public KeyEventHandler(EventSource source, KeyEventListener listener, int[] kinds) {
        super(source, listener, KeyEvent.kEventClass, kinds);
    }

    Event wrapEventRef(int handlerRef, int eventRef) {
        return new KeyEvent(handlerRef, eventRef, false);
    }

    /**
     * Only kinds 1 to 4 reach a listener method; any other kind given to the constructor is passed
     * on unhandled.
     */
    boolean handleEvent(Event event) {
        KeyEventListener listener = (KeyEventListener)getListener();
        KeyEvent keyEvent = (KeyEvent)event;
        switch (event.getKind()) {
        case 1: // kEventRawKeyDown
            return listener.handleKeyDown(keyEvent);
        case 2: // kEventRawKeyRepeat
            return listener.handleKeyRepeat(keyEvent);
        case 3: // kEventRawKeyUp
            return listener.handleKeyUp(keyEvent);
        case 4: // kEventRawKeyModifiersChanged
            return listener.handleKeyModifiersChanged(keyEvent);
        default:
            return false;
        }
    }

    /**
     * These defaults serve a handler that is its own listener: every kind is passed on, and a
     * subclass overrides the kinds it handles.
     */
    public boolean handleKeyDown(KeyEvent event) {
        return false;
    }

    public boolean handleKeyRepeat(KeyEvent event) {
        return false;
    }

    public boolean handleKeyUp(KeyEvent event) {
        return false;
    }

    public boolean handleKeyModifiersChanged(KeyEvent event) {
        return false;
    }
}
