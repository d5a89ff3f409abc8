package com.apple.buckyball.app;

/**
 * Receives the mouse events that a <code>MouseEventHandler</code> is installed for. Each method
 * returns <code>true</code> if the event was handled.
 */
public interface MouseEventListener extends EventListener {
    /**
     * Each method gets only events of its own kind. Returning false leaves the event unhandled.
     */
    public boolean handleMouseDown(MouseEvent event);

    public boolean handleMouseUp(MouseEvent event);

    public boolean handleMouseMoved(MouseEvent event);

    public boolean handleMouseDragged(MouseEvent event);

    public boolean handleMouseEntered(MouseEvent event);

    public boolean handleMouseExited(MouseEvent event);

    public boolean handleMouseWheelMoved(MouseEvent event);
}
