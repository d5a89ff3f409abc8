package com.apple.buckyball.app;

import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Rect;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.ControlFunctions;
import com.apple.mrj.macos.generated.ControlHandleOpaque;
import com.apple.mrj.macos.generated.RectStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * A Control Manager control in a window, as a source of events. A subclass makes the native
 * control and hands its reference to <code>initialize</code>; from then on the Control can be found
 * again from that reference until it is disposed.
 */
public class Control extends EventSource {
    private final Window fWindow;
    private ControlHandleOpaque fControlRef;

    /* Live controls by control reference */
    private static final Map sControls = new HashMap();

    /**
     * There is no native control until initialize is called, and the accessors need one.
     */
    protected Control(Window window) {
        fWindow = window;
    }

    /** Take on the native control that the subclass has made. */
    protected void initialize(int controlRef) {
        fControlRef = new ControlHandleOpaque(controlRef);
        synchronized (sControls) {
            // The map keeps the Control reachable until dispose, even when nothing else refers to
            // it.
            sControls.put(new Integer(controlRef), this);
        }
    }

    /** The Control of the given control reference, or null if there is none (0 is no control) */
    public static Control getControlFromRef(int controlRef) {
        // 0 is answered without a lookup.
        if (controlRef == 0) {
            return null;
        }
        synchronized (sControls) {
            return (Control)sControls.get(new Integer(controlRef));
        }
    }

    /** Dispose the native control; disposing twice does nothing. */
    public void dispose() {
        ControlHandleOpaque controlRef;
        // The field is cleared and the control unregistered under one lock, so two concurrent
        // disposes dispose the native control only once.
        synchronized (sControls) {
            controlRef = fControlRef;
            if (controlRef == null) {
                return;
            }
            fControlRef = null;
            sControls.remove(new Integer(controlRef.getPointer()));
        }
        // The native call is made outside the sControls lock, so that lock is never held while
        // waiting for the Carbon lock.
        try {
            CarbonLock.acquire();
            ControlFunctions.DisposeControl(controlRef);
        } finally {
            CarbonLock.release();
        }
    }

    public Window getWindow() {
        return fWindow;
    }

    public ControlHandleOpaque getControlRef() {
        return fControlRef;
    }

    /** The bounds in the window's local coordinates */
    public Rect getBounds() {
        try {
            CarbonLock.acquire();
            RectStruct bounds = new RectStruct();
            ControlFunctions.GetControlBounds(fControlRef, bounds);
            return new Rect(bounds);
        } finally {
            CarbonLock.release();
        }
    }

    /** The top left corner in the window's local coordinates */
    public Point getLocation() {
        Rect bounds = getBounds();
        return new Point(bounds.left, bounds.top);
    }

    /** The width (x) and height (y) */
    public Point getSize() {
        Rect bounds = getBounds();
        return new Point(bounds.width(), bounds.height());
    }

    /**
     * Sizes above 32767 wrap: 70000 becomes 4464.
     */
    public void setSize(int width, int height) {
        try {
            CarbonLock.acquire();
            // Sizes are cut to shorts, as the toolbox takes them.
            ControlFunctions.SizeControl(fControlRef, (short)width, (short)height);
        } finally {
            CarbonLock.release();
        }
    }

    /** True if this control has the keyboard focus of its window */
    public boolean hasFocus() {
        // The focus is compared by identity with the Control the window reports.
        return fWindow.getFocus() == this;
    }

    /** Give this control the keyboard focus of its window */
    public void setFocus() {
        fWindow.setFocus(this);
    }

    int getEventTargetRef() {
        return CarbonEventFunctions.GetControlEventTarget(fControlRef.getPointer());
    }
}
