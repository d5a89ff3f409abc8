package com.apple.buckyball.app;

/**
 * Receives the window events that a <code>WindowEventHandler</code> is installed for. Each method
 * returns <code>true</code> if the event was handled; one that is not overridden handles nothing.
 * 
 * @see WindowEventAdapter
 */
public interface WindowEventListener extends EventListener {
    /** The window's content needs to be drawn. */
    default boolean handleUpdate(WindowEvent event) {
        // Each default returns false, reporting the event as not handled.
        return false;
    }

    /** The window was activated (kind 5) or deactivated (kind 6). */
    default boolean handleActivate(WindowEvent event) {
        return false;
    }

    default boolean handleShown(WindowEvent event) {
        return false;
    }

    default boolean handleBoundsChanging(WindowEvent event) {
        return false;
    }

    default boolean handleBoundsChanged(WindowEvent event) {
        return false;
    }

    /** A click in the content region. */
    default boolean handleClickContentRgn(WindowEvent event) {
        return false;
    }

    /** The window was collapsed (kind 67) or expanded (kind 70). */
    default boolean handleCollapsed(WindowEvent event) {
        return false;
    }

    /** The user asked to close the window. */
    default boolean handleClose(WindowEvent event) {
        return false;
    }

    /** The window has been closed. */
    default boolean handleClosed(WindowEvent event) {
        return false;
    }

    default boolean handleZoom(WindowEvent event) {
        return false;
    }

    default boolean handleZoomed(WindowEvent event) {
        return false;
    }

    default boolean handleContextualMenuSelect(WindowEvent event) {
        return false;
    }

    default boolean handleGetMinimumSize(WindowEvent event) {
        // The minimum and maximum sizes are asked for by separate kinds, 81 and 82.
        return false;
    }

    default boolean handleGetMaximumSize(WindowEvent event) {
        return false;
    }
}
