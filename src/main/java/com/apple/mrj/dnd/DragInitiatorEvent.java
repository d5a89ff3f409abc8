package com.apple.mrj.dnd;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

/**
 * DragInitiatorEvent contains information about a drag gesture on a
 * Component: the OutgoingDrag carrying the dragged items, and the shape
 * and optional image that represent the drag.
 *
 * By default the drag shape is the bounds of the source Component, placed
 * at the origin.
 */
public class DragInitiatorEvent extends MouseEvent
{
    /**
     * paramString() relies on the three ids lying in 186010..186012.
     */
    public static final int DRAG_INITIATOR_FIRST = 186010;
    public static final int DRAG_INITIATOR_LAST  = 186012;

    /** A drag gesture has been made. */
    public static final int DRAG_GESTURE   = DRAG_INITIATOR_FIRST;

    /** The drag has completed. */
    public static final int DRAG_COMPLETED = DRAG_INITIATOR_FIRST + 1;
    /** The drag has failed. */
    public static final int DRAG_FAILED    = DRAG_INITIATOR_FIRST + 2;

    private OutgoingDrag fDrag;
    private Shape        fDragShape;
    private Image        fImage;
    private Point        fImageOffset;

    public DragInitiatorEvent(Component source, int id, long when, int modifiers, int x, int y, OutgoingDrag drag)
    {
        // Click count 0 and not a popup trigger.
        super(source, id, when, modifiers, x, y, 0, false);

        fDrag = drag;
        resetDragShape();
    }

    private void resetDragShape()
    {
        // getBounds() gives the position in the parent; only the size is kept. For example, bounds
        // (40,30,100,20) become (0,0,100,20).
        Rectangle r = ((Component) getSource()).getBounds();

        r.y = 0;
        r.x = 0;

        fDragShape = r;
    }

    /**
     * Get the Drag object in this drag initiator. If none was supplied,
     * a new empty OutgoingDrag is created.
     */
    public synchronized OutgoingDrag getDrag()
    {
        // Created on demand, so getDrag() never returns null.
        if (fDrag == null) {
            fDrag = new OutgoingDrag();
        }
        return fDrag;
    }
    
    public boolean isDragInitiated()
    {
        // Does not create a drag the way getDrag() does. A drag with no items counts as not
        // initiated.
        return (fDrag != null && fDrag.fItems != null && fDrag.getItemCount() > 0);
    }

    /**
     * Get the shape for this drag handler
     */
    public Shape getDragShape()
    {
        return fDragShape;
    }

    /**
     * Set the boundary for the drag.
     * If the given r is null then the shape is reset to the bounds of
     * the source Component, placed at the origin.
     *
     * If you call setDragImage() then the drag's rectangle
     * is given the same dimensions as the image.
     */
    public void setDragShape(Shape r)
    {
        if (r != null) {
            fDragShape = r;
        } else {
            resetDragShape();
        }
    }
    
    /**
     * Set the drag's shape to be a rectangle with the given position
     * and size.
     */
    public void setDragRect(int x, int y, int width, int height)
    {
        setDragShape( new Rectangle(x,y,width,height) );
    }

    /**
     * Get the drag image, if any
     */
    public Image getDragImage()
    {
        return fImage;
    }

    /** Get the drag image offset, or null if there is no image */
    public Point getDragImageOffset()
    {
        return fImageOffset;
    }

    /**
     * Set the drag image.  If the image is non-null then the drag shape
     * is set to a rectangle at the given offset with the image's dimensions;
     * a null image clears the offset.
     */
    public void setDragImage(Image r, int dragOffsetX, int dragOffsetY)
    {
        fImage = r;
    
        if (fImage != null) {
            fImageOffset = new Point(dragOffsetX, dragOffsetY);
            // Replaces any shape set earlier; a later setDragShape() or setDragRect() replaces it
            // in turn.
            setDragRect(dragOffsetX, dragOffsetY, r.getWidth(null), r.getHeight(null));
        } else {
            // The drag shape is left as it was when the image is cleared.
            fImageOffset = null;
        }
    }

    /* debugging */
    public String paramString()
    {
        String kindAsString;
        switch (id) {
        case DRAG_GESTURE:    kindAsString = "DRAG_GESTURE";    break;
        case DRAG_COMPLETED: kindAsString = "DRAG_COMPLETED"; break;
        case DRAG_FAILED:     kindAsString = "DRAG_FAILED"; break;
        default:               kindAsString = "unknown type"; break;
        }

        return kindAsString+",("+getX()+","+getY()+")" +
            ",Drag="+fDrag;
    }
}
