package com.apple.buckyball.util;

import com.apple.mrj.macos.generated.PointStruct;

/**
 * A point in the toolbox's integer coordinates: x is the horizontal (h) and y the vertical (v)
 * coordinate.
 */
public class Point {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A QuickDraw point packed into an int, as the toolbox passes it by value: v in the high 16
     * bits and h in the low 16 bits.
     */
    public Point(int packedPoint) {
        // The short cast takes the low 16 bits as a signed h, and the arithmetic shift keeps v's
        // sign. For example 0x0002FFFF gives x = -1, y = 2.
        this((short) packedPoint, packedPoint >> 16);
    }

    /** Copies the coordinates of another point into this one. */
    public void setPosition(Point p) {
        x = p.x;
        y = p.y;
    }

    /** The point as a toolbox Point record, each coordinate cut to a short. */
    public PointStruct asPointStruct() {
        PointStruct p = new PointStruct();
        // Coordinates outside the short range wrap.
        p.setH((short) x);
        p.setV((short) y);
        return p;
    }
}
