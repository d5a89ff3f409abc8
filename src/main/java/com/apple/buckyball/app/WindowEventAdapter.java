package com.apple.buckyball.app;

/**
 * A <code>WindowEventListener</code> that handles no event: every method returns
 * <code>false</code>. Subclasses override the events they handle.
 */
public abstract class WindowEventAdapter implements WindowEventListener {
    public boolean handleUpdate(WindowEvent event) {
        return false;
    }

    public boolean handleActivate(WindowEvent event) {
        return false;
    }

    public boolean handleShown(WindowEvent event) {
        return false;
    }

    public boolean handleBoundsChanging(WindowEvent event) {
        return false;
    }

    public boolean handleBoundsChanged(WindowEvent event) {
        return false;
    }

    public boolean handleClickContentRgn(WindowEvent event) {
        return false;
    }

    public boolean handleCollapsed(WindowEvent event) {
        return false;
    }

    public boolean handleClose(WindowEvent event) {
        return false;
    }

    public boolean handleClosed(WindowEvent event) {
        return false;
    }

    public boolean handleZoom(WindowEvent event) {
        return false;
    }

    public boolean handleZoomed(WindowEvent event) {
        return false;
    }

    public boolean handleContextualMenuSelect(WindowEvent event) {
        return false;
    }

    public boolean handleGetMinimumSize(WindowEvent event) {
        return false;
    }

    public boolean handleGetMaximumSize(WindowEvent event) {
        return false;
    }
}
