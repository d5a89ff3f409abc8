package com.apple.mrj.dnd;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * DragEvent tells a Component about an incoming drag: it has entered the component, moved
 * within it, been dropped on it or left it. The component becomes the drag's destination.
 *
 * @see IncomingDrag
 */
public class DragEvent extends MouseEvent
{
    /**
     * The ids lie in 186000..186003, below DragInitiatorEvent's.
     */
    public static final int DRAG_FIRST   = 186000;

    /** The drag has entered the component. */
    public static final int DRAG_ENTERED = DRAG_FIRST;
    /** The drag has moved within the component. */
    public static final int DRAG_MOVED   = DRAG_FIRST + 1;
    /** The drag has been dropped on the component. */
    public static final int DRAG_DROPPED = DRAG_FIRST + 2;
    /** The drag has left the component. */
    public static final int DRAG_EXITED  = DRAG_FIRST + 3;

    private IncomingDrag fDrag;

    /**
     * drag must not be null, because the constructor calls into it; building the event also makes
     * source the drag's destination.
     */
    public DragEvent(Component source, int id, long when, int modifiers, int x, int y, IncomingDrag drag)
    {
        // Click count 0 and not a popup trigger.
        super(source, id, when, modifiers, x, y, 0, false);

        fDrag = drag;
        // The component that gets the event is the object that last received the drag.
        drag.setDestination(source);
    }

    /**
     * Get the drag this event is about.
     */
    public IncomingDrag getDrag()
    {
        return fDrag;
    }

    /* debugging */
    public String paramString()
    {
        String kindAsString;
        // id is AWTEvent's protected field. Any id outside the four kinds prints as "unknown
        // type".
        switch (id) {
        case DRAG_ENTERED: kindAsString = "DRAG_ENTERED"; break;
        case DRAG_MOVED:   kindAsString = "DRAG_MOVED";   break;
        case DRAG_DROPPED: kindAsString = "DRAG_DROPPED"; break;
        case DRAG_EXITED:  kindAsString = "DRAG_EXITED";  break;
        default:           kindAsString = "unknown type"; break;
        }

        return kindAsString+",("+getX()+","+getY()+")" +
            ",Drag="+fDrag;
    }
}
