package com.apple.buckyball.app;

import com.apple.buckyball.util.Token;

/**
 * A window event. Events of the click kinds also carry the mouse location, button and modifier
 * keys.
 */
public class WindowEvent extends Event {
    WindowEvent(int callRef, int eventRef, boolean owner) {
        // owner true means this object must release the event.
        super(callRef, eventRef, owner, kEventClass);
    }

    /**
     * Create a new window event of the given kind for the window; this object owns it until it is
     * posted and disposed.
     */
    WindowEvent(int kind, Window window) {
        // Made here with callRef 0 and owner true, since no handler handed this event over.
        this(0, createEvent(kEventClass.toInt(), kind), true);
        // kEventParamDirectObject '----', typeWindowRef 'wind'
        setParameterInt(757935405, 2003398244, window.getWindowPtr());
    }

    /** Horizontal global coordinate of the mouse */
    public int getX() {
        // Only the click kinds carry the location, buttons and modifiers read below.
        return getParameterPointX(kEventParamMouseLocation);
    }

    /** Vertical global coordinate of the mouse */
    public int getY() {
        return getParameterPointY(kEventParamMouseLocation);
    }

    // 'mbtn' parameter of type 'mbtn': 1 primary, 2 secondary, 3 tertiary
    public short getMouseButton() {
        return getParameterShort(1835168878, 1835168878);
    }

    // 'kmod' parameter of type 'magn'
    public int getModifiers() {
        return getParameterInt(1802334052, 1835100014);
    }

    // kEventParamMouseLocation 'mloc'
    private static final int kEventParamMouseLocation = 1835822947;

    // 'wind'
    public static final Token kEventClass = Token.of(2003398244);
}
