package com.apple.mrj.internal.awt.graphics;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public final class AreaWithRectangleList extends Area {

    /*
    notes -- 
        -this maintains a composite series of rectangles alongside the Area:
        a base rectangle and a list of rectangles subtracted from it.
        -the coords are layed out:
            int[] coords = .....
            int[0*4] is the x of this area's rectangle
            int[0*4+1] is the y of this area's rectangle
            int[0*4+2] is the width of this area's rectangle
            int[0*4+3] is the height of this area's rectangle
            int[1*4+0] is the next clipping subtraction rect x
            int[1*4+1] is ""    ""              "" y
            int[1*4+2] is ""    ""              "" width
            int[1*4+3] is ""    ""              "" height

            and so on.
            
            coordsListLength is the total number of subtractions from the base clip plus one.
    */
    
    Rectangle   fBaseRectangle      = null;
    int         fAllocatedLength    = 0;        // number of rectangles allocated in fCoordinates
    int[]       fCoordinates        = null;        // list of rectangles that make up this AreaWithRectangleList
    int         fCoordinatesListLength
                                    = 0;        // number of rectangles that make up this area's shape + base rect.
    // native handles for the current geometry
    int         fQDRegion           = -1;       // qd cached region
    int         fCGRegion           = -1;       // a "CGRegion"
    
    public AreaWithRectangleList() {
        super();    // cause we're "subclassing" an Area and want to use the area methods
                    // as well as this object (so we don't have to expose the area)
        checkForExpand();
        fCoordinatesListLength = 1;
        updateBaseRectangle();
    }
    
    public AreaWithRectangleList(Rectangle clipRect) {
        this(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    }
    
    /**
     * Copies the rectangle list deeply so changes to the copy do not reach the other. The native
     * region handles are not copied and stay -1.
     */
    public AreaWithRectangleList(AreaWithRectangleList other) {
        super(other);       // clone super values...
                            
        fCoordinates = new int[other.fCoordinates.length];
        fCoordinatesListLength   = other.fCoordinatesListLength;
        fAllocatedLength    = other.fAllocatedLength;
        fBaseRectangle      = new Rectangle(other.fBaseRectangle);
        System.arraycopy(other.fCoordinates, 0, fCoordinates, 0, fCoordinates.length);
    }
    
    /**
     * Slot 0 always holds the base rectangle, so the list length starts at 1.
     */
    public AreaWithRectangleList(int x, int y, int width, int height) {
        super(new Area(new Rectangle(x, y, width, height)));
        checkForExpand();
        
        fCoordinates[(fCoordinatesListLength * 4)    + 0] = x;
        fCoordinates[(fCoordinatesListLength * 4)    + 1] = y;
        fCoordinates[(fCoordinatesListLength * 4)    + 2] = width;
        fCoordinates[(fCoordinatesListLength * 4)    + 3] = height;
        fCoordinatesListLength++;
        updateBaseRectangle(); //copy this to the base rectangle field instead of refetching it.
    }
    
    public Object clone() {
        return new AreaWithRectangleList(this);
    }
    
    public Rectangle getBaseRectangle() {
        return fBaseRectangle;
    }
    
    /**
     * Returns true when shape's bounds miss every subtraction rectangle, so the base rectangle
     * alone clips it. A null shape gives false.
     */
    public boolean isSimpleBoundsClip(Shape shape) {
        if (shape != null) {
            if (fCoordinatesListLength == 1) return true;
            Rectangle bounds = null;
            if (shape instanceof Rectangle)
                bounds = (Rectangle)shape;
            else
                bounds = shape.getBounds();
            return !getRectangleIntersectsClipRects(bounds);    // short circuit
        } else
            return false;
    }
    
    // short circuits on true: one intersection with a subtraction rectangle is enough
    boolean getRectangleIntersectsClipRects(Rectangle r) {
        int clipLength      = fCoordinatesListLength;
        // Starts at 1 to skip the base rectangle in slot 0.
        for (int i = 1; i < clipLength; i++) {
            if (r.intersects(fCoordinates[(i*4)    + 0], fCoordinates[(i*4)    + 1], fCoordinates[(i*4)    + 2], fCoordinates[(i*4)    + 3]))
                return true;
        }
        return false;
    }
    
      
    public void setBaseRectangle(Rectangle newRect) {
        fCoordinates[0] = newRect.x;
        fCoordinates[1] = newRect.y;
        fCoordinates[2] = newRect.width;
        fCoordinates[3] = newRect.height;
        updateBaseRectangle();
    }
    
    public void updateBaseRectangle() {
        fBaseRectangle = new Rectangle(fCoordinates[0], fCoordinates[1], fCoordinates[2], fCoordinates[3]);
    }
    
    /**
     * The base rectangle becomes the intersection of both bases, and the other list's subtractions
     * are carried over.
     */
    public void intersect(AreaWithRectangleList other) {
        super.intersect(other);
        setBaseRectangle(getBaseRectangle().intersection(other.getBaseRectangle()));
        addSubtractionList(other);
    }
    
    public void addSubtractionList(AreaWithRectangleList other) {
        int len = other.fCoordinatesListLength;
        for (int i = 1; i < len; i++) {
            internalSubtract(other.fCoordinates[(i*4)    + 0], other.fCoordinates[(i*4)    + 1], other.fCoordinates[(i*4)    + 2], other.fCoordinates[(i*4)    + 3]);
        }
    }
    
    /**
     * Only x and y entries move; widths and heights do not change under translation.
     */
    public void translate(int x, int y) {
        super.transform(AffineTransform.getTranslateInstance(x, y));
        int len = fCoordinatesListLength;
        for (int i = 0; i < len; i++) {
            fCoordinates[(i*4)    + 0] += x;
            fCoordinates[(i*4)    + 1] += y;
        }
        updateBaseRectangle();
    }
    
    public void subtract(Rectangle rect) {
        subtract(rect.x, rect.y, rect.width, rect.height);
    }

    
    /**
     * The Area and the rectangle list are updated together so the two stay in step.
     */
    public void subtract(int x, int y, int width, int height) {
        super.subtract(new Area(new Rectangle(x, y, width, height)));  // super area graphics intersection
        internalSubtract(x, y, width, height);      // subClass specific data list maintanence
    }
    
    public void internalSubtract(int x, int y, int width, int height) {
        // Subtractions that miss the base rectangle are left out of the list.
        if (getBaseRectangle().intersects(new Rectangle(x, y, width, height))) {   // efficiency widget
            // A full-width strip at the base's top-left corner is folded into the base by shrinking it
            // from the top instead of being listed.
            if ((x == fBaseRectangle.x) && (y == fBaseRectangle.y) && (width == fBaseRectangle.width) && (height <= fBaseRectangle.height)) { // special case, we have a top, left... nuke the old edge
                fCoordinates[1] = y + height;
                fBaseRectangle.y = y + height;
                
                fCoordinates[3] -= height;
                fBaseRectangle.height -= height;
            } else {
                checkForExpand();
                fCoordinates[(fCoordinatesListLength * 4)    + 0] = x;
                fCoordinates[(fCoordinatesListLength * 4)    + 1] = y;
                fCoordinates[(fCoordinatesListLength * 4)    + 2] = width;
                fCoordinates[(fCoordinatesListLength * 4)    + 3] = height;
                fCoordinatesListLength++;
            } 
        }
    }
    
    /* aka, grow list when it is about to run full */
    public void checkForExpand() {
        checkForExpand(fCoordinatesListLength);
    }
    
    public void checkForExpand(int newCount) {
        // Grows one slot early and adds 16 rectangles, 4 ints each. For example, count 15 with 16
        // allocated gives 31 rectangles, or 124 ints.
        if (newCount >= fAllocatedLength - 1) {
            int grow = 16;
            int[] newList  = new int[(newCount + grow) * 4];
            if (fCoordinates != null)
                System.arraycopy(fCoordinates, 0, newList, 0, fAllocatedLength * 4);
            fCoordinates    = newList;
            fAllocatedLength    = newCount + grow;
        }
    }
    
    public int getRectanglesListLength() {
        return fCoordinatesListLength;
    }
    
    /**
     * Returns the backing array itself, which is larger than the used part; only
     * getRectanglesListLength rectangles are valid.
     */
    public int[] getClipRectangles() {
        return fCoordinates;
    }
    
    /**
     * Releases any CG region it already holds before taking the new one, so this object owns the
     * handle it keeps.
     */
    public void setCGRegion(int region) {
        if (fCGRegion != -1) {
            CGSGraphics.CGSReleaseRegion(fCGRegion);
            fCGRegion = -1;
        }
        fCGRegion = region;
    }
    
    public int getCGRegion() {
        return fCGRegion;
    }

    public void setQDRegion(int region) {
        fQDRegion = region;
    }
    
    public int getQDRegion() {
        return fQDRegion;
    }
    
    /**
     * A zero-width or zero-height base counts as empty even when the Area does not.
     */
    public boolean isEmpty() {
        return (fBaseRectangle.height == 0) || (fBaseRectangle.width == 0) || super.isEmpty();
    }

    public String toString() {
        String value = "\n  --AreaWithRectangleList--";

        value += "\n      java area says empty: " + super.isEmpty();
        value += "\n  -------------------------";
        value += "\n      bounds        : " + super.getBounds();
        value += "\n      baseRect      : " + getBaseRectangle();
        value += "\n      subtractions  : ";
        int len = fCoordinatesListLength;
        for (int i = 1; i < len; i++)
            value += "\n        " + (new Rectangle(fCoordinates[(i*4)    + 0], fCoordinates[(i*4)    + 1], fCoordinates[(i*4)    + 2], fCoordinates[(i*4)    + 3]));
            
        value += "\n  -------------------------";
        return value;
    }
}
