package com.apple.buckyball.app;

import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Token;

/**
 * A mouse event: its location in global coordinates, the button, the modifier keys and, for the
 * wheel, the amount it moved.
 */
public class MouseEvent extends Event {
    /**
     * Wrap a mouse event that a Carbon handler received; <code>owner</code> is true when this
     * object must release the event.
     */
    public MouseEvent(int callRef, int eventRef, boolean owner) {
        // The mouse event class goes to Event as the class of the wrapped event, and every getter
        // below reads a parameter of it.
        super(callRef, eventRef, owner, kEventClass);
    }

    /** Horizontal global coordinate of the mouse */
    public int getX() {
        return getParameterPointX(kEventParamMouseLocation);
    }

    /** Vertical global coordinate of the mouse */
    public int getY() {
        return getParameterPointY(kEventParamMouseLocation);
    }

    /** The mouse location in global coordinates */
    public Point getLocation() {
        return getParameterPoint(kEventParamMouseLocation);
    }

    // 'kmod' parameter of type 'magn'
    public int getModifiers() {
        // The first code is the parameter name and the second its type, the order used by every
        // getParameter call here.
        return getParameterInt(1802334052, 1835100014);
    }

    // 'mbtn' parameter of type 'mbtn': 1 primary, 2 secondary, 3 tertiary
    public short getMouseButton() {
        // Name and type are the same code here, so both arguments are equal.
        return getParameterShort(1835168878, 1835168878);
    }

    // 'mwdd' parameter of type 'long'
    public int getWheelDelta() {
        return getParameterInt(1836541028, 1819242087);
    }

    // kEventParamMouseLocation 'mloc'
    private static final int kEventParamMouseLocation = 1835822947;

    // 'mous'
    public static final Token kEventClass = Token.of(1836021107);
}
