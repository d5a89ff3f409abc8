package com.apple.buckyball.app;

/**
 * Receives the window events that a <code>WindowEventHandler</code> is installed for. Each method
 * returns <code>true</code> if the event was handled.
 * 
 * @see WindowEventAdapter
 */
public interface WindowEventListener extends EventListener {
    /** The window's content needs to be drawn. */
    public boolean handleUpdate(WindowEvent event);

    /** The window was activated (kind 5) or deactivated (kind 6). */
    public boolean handleActivate(WindowEvent event);

    public boolean handleShown(WindowEvent event);

    public boolean handleBoundsChanging(WindowEvent event);

    public boolean handleBoundsChanged(WindowEvent event);

    /** A click in the content region. */
    public boolean handleClickContentRgn(WindowEvent event);

    /** The window was collapsed (kind 67) or expanded (kind 70). */
    public boolean handleCollapsed(WindowEvent event);

    /** The user asked to close the window. */
    public boolean handleClose(WindowEvent event);

    /** The window has been closed. */
    public boolean handleClosed(WindowEvent event);

    public boolean handleZoom(WindowEvent event);

    public boolean handleZoomed(WindowEvent event);

    public boolean handleContextualMenuSelect(WindowEvent event);

    public boolean handleGetMinimumSize(WindowEvent event);

    public boolean handleGetMaximumSize(WindowEvent event);
}
