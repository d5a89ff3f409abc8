package com.apple.mrj.internal.awt.events;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.MouseEvent;

public class VMouseDragGestureRecognizer extends MouseDragGestureRecognizer {

    /**
     * Read once at class load; a missing or non-Integer desktop property falls back to 4.
     */
    protected final static int motionThreshold = getMotionThreshold();
    
    private static int getMotionThreshold() {
        try {
            return ((Integer)Toolkit.getDefaultToolkit().getDesktopProperty("DnD.gestureMotionThreshold")).intValue();
        }

        // never barf on this, just set it to some reasonable default
        catch (Exception e) {
           return 4;
        }
    }

    public VMouseDragGestureRecognizer(DragSource ds, Component c, int sa, DragGestureListener dgl) {
        super(ds, c, sa, dgl);
    }
    
    public VMouseDragGestureRecognizer(DragSource ds, Component c, int sa) {
        this(ds, c, sa, null);
    }
    
    public VMouseDragGestureRecognizer(DragSource ds, Component c) {
        this(ds, c, DnDConstants.ACTION_NONE);
    }
    
    public VMouseDragGestureRecognizer(DragSource ds) {
        this(ds, null);
    }
    
    public void mouseClicked(MouseEvent me) {
        // do nothing, we do not use this event
    }

    public void mousePressed(MouseEvent me) {
        // A press starts a new gesture; it is recorded only if its modifiers map to a drag action.
        events.clear();
        
        if (DragActions.getActionForModifiers(me.getModifiers()) != 0) // only consider drags that match legal modifiers
           appendEvent(me);
    }

    public void mouseReleased(MouseEvent me) {
        events.clear();
    }

    public void mouseEntered(MouseEvent me) {
        events.clear();
    }
    
    public void mouseExited(MouseEvent me) {
        // A non-empty event list means a recorded press is still down.
        if (!events.isEmpty()) { // mouse button must be down..
           int dragAction = DragActions.getActionForModifiers(me.getModifiers());
           
           if (dragAction != 0) { // only consider drags that match legal modifiers
              appendEvent(me);
              // Leaving the component with valid modifiers starts the drag at once, whatever the
              // distance moved.
              fireDragGestureRecognized(dragAction, ((MouseEvent)getTriggerEvent()).getPoint());
           } else // invalid modifiers
              events.clear();
        }
    }

    public void mouseDragged(MouseEvent me) {
        if (!events.isEmpty()) { // mouse button must be down..
           int dragAction = DragActions.getActionForModifiers(me.getModifiers());
           
           // Invalid modifiers mid-drag only skip this event; the recorded press is kept.
           if (dragAction == 0) // invalid modifiers
              return;
           
           // Distance is measured from the first recorded event, the press.
           Point origin = ((MouseEvent)events.get(0)).getPoint();
           Point current = me.getPoint();
           int dx = Math.abs(origin.x - current.x);
           int dy = Math.abs(origin.y - current.y);
           
           // With the default threshold of 4, moving 4 pixels on both axes still counts as a
           // click; 5 on either starts the drag.
           if (dx <= motionThreshold && dy <= motionThreshold) // not moved far enough yet
              appendEvent(me);
           else
              fireDragGestureRecognized(dragAction, ((MouseEvent)getTriggerEvent()).getPoint());
        }
    }

    public void mouseMoved(MouseEvent me) {
        // do nothing, we do not use this event
    }
}
