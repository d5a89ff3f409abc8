package com.apple.mrj.internal.awt.region;

import java.awt.Rectangle;

/**
 * An immutable region: an area of the plane made of disjoint, non-empty rectangles, in the
 * coordinates of the view or window it belongs to. RegionBuffer is the mutable copy to work on.
 */
public final class Region {
    /** The rectangles that make up this region; none is empty and no two overlap. */
    final Rectangle[] fRects;

    /**
     * The region covering one rectangle. A width or height of 0 or less gives the empty region.
     */
    public Region(int x, int y, int width, int height) {
        // An area of zero or less is never stored, which keeps every rectangle in fRects
        // non-empty; Region(0, 0, 10, 0) holds no rectangles.
        if (width > 0 && height > 0) {
            fRects = new Rectangle[] { new Rectangle(x, y, width, height) };
        } else {
            fRects = new Rectangle[0];
        }
    }

    /**
     * Returns a RegionBuffer holding a copy of this region; changing it leaves this region as it
     * is.
     */
    public RegionBuffer toRegionBuffer() {
        return new RegionBuffer(fRects);
    }
}
