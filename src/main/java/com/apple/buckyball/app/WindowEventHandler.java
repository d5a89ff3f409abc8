package com.apple.buckyball.app;

/**
 * Handles the given kinds of window events sent to an event source and passes each to the method
 * of its listener for that kind, or to its own methods when it has no listener.
 */
public class WindowEventHandler extends EventHandler implements WindowEventListener {
    /**
     * kinds lists the event kinds to install for. A kind without a case in handleEvent returns
     * false.
     */
    public WindowEventHandler(EventSource source, WindowEventListener listener, int[] kinds) {
        super(source, listener, WindowEvent.kEventClass, kinds);
    }

    Event wrapEventRef(int handlerRef, int eventRef) {
        // false: the wrapper must not release an event it was handed.
        return new WindowEvent(handlerRef, eventRef, false);
    }

    boolean handleEvent(Event event) {
        // As the class comment says, this is the handler itself when there is no listener. It then
        // gets the interface defaults, which handle nothing.
        WindowEventListener listener = (WindowEventListener)getListener();
        WindowEvent windowEvent = (WindowEvent)event;
        switch (event.getKind()) {
        case 1: // kEventWindowUpdate
            return listener.handleUpdate(windowEvent);
        case 5: // kEventWindowActivated
        // Activate and deactivate share one method; the listener tells them apart by getKind().
        case 6: // kEventWindowDeactivated
            return listener.handleActivate(windowEvent);
        case 24: // kEventWindowShown
            return listener.handleShown(windowEvent);
        case 26: // kEventWindowBoundsChanging
            return listener.handleBoundsChanging(windowEvent);
        case 27: // kEventWindowBoundsChanged
            return listener.handleBoundsChanged(windowEvent);
        case 37: // kEventWindowClickContentRgn
            return listener.handleClickContentRgn(windowEvent);
        case 67: // kEventWindowCollapsed
        // Collapsed and expanded share handleCollapsed, told apart by getKind().
        case 70: // kEventWindowExpanded
            return listener.handleCollapsed(windowEvent);
        case 72: // kEventWindowClose
            return listener.handleClose(windowEvent);
        case 73: // kEventWindowClosed
            return listener.handleClosed(windowEvent);
        case 75: // kEventWindowZoom
            return listener.handleZoom(windowEvent);
        case 76: // kEventWindowZoomed
            return listener.handleZoomed(windowEvent);
        case 78: // kEventWindowContextualMenuSelect
            return listener.handleContextualMenuSelect(windowEvent);
        case 81: // kEventWindowGetMinimumSize
            return listener.handleGetMinimumSize(windowEvent);
        case 82: // kEventWindowGetMaximumSize
            return listener.handleGetMaximumSize(windowEvent);
        // Every kind not listed is reported as unhandled.
        default:
            return false;
        }
    }
}
