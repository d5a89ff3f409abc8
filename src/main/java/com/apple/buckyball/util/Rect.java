package com.apple.buckyball.util;

import com.apple.mrj.macos.generated.RectStruct;

/**
 * A rectangle in the toolbox's integer coordinates, given by its edges; it converts to and from
 * the toolbox's RectStruct, whose edges are shorts.
 */
public class Rect {

    public int top;
    public int left;
    public int bottom;
    public int right;

    /**
     * The arguments go left, top, right, bottom, which is not the field order.
     */
    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect(RectStruct r) {
        this(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
    }

    public int width() {
        // The result is negative when the edges are reversed.
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /** A new RectStruct with these edges. */
    public RectStruct asRectStruct() {
        return asRectStruct(new RectStruct());
    }

    /** Fills the given RectStruct with these edges and returns it. */
    public RectStruct asRectStruct(RectStruct r) {
        return asRectStruct(r, left, top, right, bottom);
    }

    /**
     * Fills r with the given edges and returns it; each edge is narrowed to a short, so values
     * outside the short range wrap.
     */
    public static RectStruct asRectStruct(RectStruct r, int left, int top, int right, int bottom) {
        // For example 40000 becomes -25536.
        r.setLeft((short) left);
        r.setTop((short) top);
        r.setRight((short) right);
        r.setBottom((short) bottom);
        return r;
    }
}
