package com.apple.mrj.dnd;

/**
 * DragPrivateAccess hands the package-private parts of the drag classes to the toolkit, which
 * makes the one instance (VToolkit.sDragPriv): it creates the drags, brackets the tracking of an
 * outgoing drag, and reads the modifiers of a drag.
 */
public final class DragPrivateAccess
{
    public DragPrivateAccess()
    {
    }

    /**
     * Create the IncomingDrag for a drag that has entered one of our windows. While a drag of
     * this process is being tracked, the incoming drag is that drag, so it takes its source.
     */
    public IncomingDrag createIncomingDrag(int dragRef)
    {
        IncomingDrag drag = new IncomingDrag(dragRef);
        // An incoming drag takes the source of our own outgoing drag only while one is being
        // tracked; otherwise fSource is left unset.
        OutgoingDrag outgoing = OutgoingDrag.getCurrentOutgoingDrag();
        if (outgoing != null) {
            // The source is the only thing taken from the outgoing drag.
            drag.fSource = outgoing.getSource();
        }
        return drag;
    }

    /**
     * Point the outgoing drag being tracked, if any, at the Drag Manager's reference of the drag
     * that has entered one of our windows; 0 when the drag has left gives it its own back.
     */
    public void setIncomingDragRef(int dragRef)
    {
        OutgoingDrag outgoing = OutgoingDrag.getCurrentOutgoingDrag();
        if (outgoing != null) {
            // When no outgoing drag is being tracked, the call does nothing.
            outgoing.overrideRef(dragRef);
        }
    }

    /**
     * Read the drag's current modifiers, and those at mouse down and mouse up; a null array is
     * not read.
     */
    public void getModifiers(Drag drag, short[] modifiers, short[] mouseDownModifiers, short[] mouseUpModifiers)
    {
        // This forwards to Drag.getModifiers, which is package-private to the toolkit's callers.
        drag.getModifiers(modifiers, mouseDownModifiers, mouseUpModifiers);
    }

    public OutgoingDrag createOutgoingDrag()
    {
        return new OutgoingDrag();
    }

    /**
     * Make the drag the current outgoing drag, with source as its source, before something
     * other than OutgoingDrag tracks it.
     */
    public void preTrack(OutgoingDrag drag, Object source)
    {
        // Every preTrack call is paired with postTrack; trackDrag calls postTrack in a finally
        // block.
        drag.preTrack(source);
    }

    /**
     * Track the drag, with source as its source, from the mouse-down event record event and
     * outlined by the region; true when its drop was accepted.
     */
    public boolean track(OutgoingDrag drag, Object source, byte[] event, int region)
    {
        return drag.track(source, event, region);
    }

    /**
     * End the tracking begun by preTrack(); a result of 0 means the drop was accepted.
     */
    public void postTrack(OutgoingDrag drag, short result)
    {
        drag.postTrack(result);
    }

    /**
     * Get the outgoing drag being tracked, or null.
     */
    public OutgoingDrag getCurrentOutgoingDrag()
    {
        return OutgoingDrag.getCurrentOutgoingDrag();
    }
}
