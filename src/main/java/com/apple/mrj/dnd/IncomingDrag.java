package com.apple.mrj.dnd;

/**
 * An IncomingDrag is a drag that has come into one of this process's windows. Its items are
 * read from the Drag Manager (see Drag.getItem); the receiver records here whether it accepted
 * the drop.
 *
 * @see DragEvent
 */
public class IncomingDrag extends Drag
{
    /** Created by DragPrivateAccess.createIncomingDrag() */
    IncomingDrag(int dragRef)
    {
        super(dragRef);
    }

    /**
     * Record whether or not the drop of this drag was accepted.
     */
    public void setDropAccepted(boolean accepted)
    {
        // This only records the answer in Drag's field, and the last call wins.
        fDropAccepted = accepted;
    }
}
