package com.apple.buckyball.app;

/**
 * Handles the given kinds of mouse events sent to an event source and passes each to the method of
 * its listener for that kind, or to its own methods when it has no listener.
 */
public class MouseEventHandler extends EventHandler implements MouseEventListener {
    /**
     * kinds lists the event kinds to install for. A kind that handleEvent has no case for returns
     * false.
     */
    public MouseEventHandler(EventSource source, MouseEventListener listener, int[] kinds) {
        super(source, listener, MouseEvent.kEventClass, kinds);
    }

    Event wrapEventRef(int handlerRef, int eventRef) {
        // false: the handler was handed this event, so the wrapper must not release it.
        return new MouseEvent(handlerRef, eventRef, false);
    }

    boolean handleEvent(Event event) {
        // As the class comment says, without a listener this is the handler itself, whose methods
        // handle nothing.
        MouseEventListener listener = (MouseEventListener)getListener();
        MouseEvent mouseEvent = (MouseEvent)event;
        switch (event.getKind()) {
        case 1: // kEventMouseDown
            return listener.handleMouseDown(mouseEvent);
        case 2: // kEventMouseUp
            return listener.handleMouseUp(mouseEvent);
        case 5: // kEventMouseMoved
            return listener.handleMouseMoved(mouseEvent);
        case 6: // kEventMouseDragged
            return listener.handleMouseDragged(mouseEvent);
        case 8: // kEventMouseEntered
            return listener.handleMouseEntered(mouseEvent);
        case 9: // kEventMouseExited
            return listener.handleMouseExited(mouseEvent);
        case 10: // kEventMouseWheelMoved
            return listener.handleMouseWheelMoved(mouseEvent);
        default:
            return false;
        }
    }

    /**
     * Each of these defaults returns false, so the event stays unhandled.
     */
    public boolean handleMouseDown(MouseEvent event) {
        return false;
    }

    public boolean handleMouseUp(MouseEvent event) {
        return false;
    }

    public boolean handleMouseMoved(MouseEvent event) {
        return false;
    }

    public boolean handleMouseDragged(MouseEvent event) {
        return false;
    }

    public boolean handleMouseEntered(MouseEvent event) {
        return false;
    }

    public boolean handleMouseExited(MouseEvent event) {
        return false;
    }

    public boolean handleMouseWheelMoved(MouseEvent event) {
        return false;
    }
}
