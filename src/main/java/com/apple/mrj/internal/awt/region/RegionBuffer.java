package com.apple.mrj.internal.awt.region;

import java.awt.Rectangle;

/**
 * A mutable region, made from a Region by Region.toRegionBuffer: the same disjoint rectangles,
 * copied, so they can be moved without touching the Region they came from.
 */
public final class RegionBuffer {
    /** Copies of the region's rectangles; none is empty and no two overlap. */
    private final Rectangle[] fRects;

    /**
     * Copies each rectangle, so the buffer shares nothing with the region it is made from.
     */
    RegionBuffer(Rectangle[] rects) {
        fRects = new Rectangle[rects.length];
        for (int i = 0; i < rects.length; i++) {
            // The copy has to be deep, because translate moves the rectangles in place and would
            // otherwise move the Region's as well.
            fRects[i] = new Rectangle(rects[i]);
        }
    }

    /**
     * Moves the whole region by dx horizontally and dy vertically, for example from window
     * coordinates to those of a view inside the window.
     */
    public void translate(int dx, int dy) {
        for (int i = 0; i < fRects.length; i++) {
            // A shift keeps the rectangles disjoint and non-empty; translate(-5, 10) moves one at
            // (5, 5) to (0, 15).
            fRects[i].translate(dx, dy);
        }
    }
}
