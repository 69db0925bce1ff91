package com.game.pisti.model;

/**
 * A triangle given by its three corners, in the coordinates of the view that uses it.
 */
public class Triangle {

    private int x1, y1, x2, y2, x3, y3;

    public Triangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    /**
     * True when the point lies inside the triangle or on one of its edges or corners, so a tap on
     * an edge shared by two triangles is inside both. A triangle with no area contains no point.
     */
    public boolean isInside(int x, int y) {
        long d1 = side(x1, y1, x2, y2, x, y);
        long d2 = side(x2, y2, x3, y3, x, y);
        long d3 = side(x3, y3, x1, y1, x, y);
        if (side(x1, y1, x2, y2, x3, y3) == 0)
            return false;
        boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(hasNegative && hasPositive);
    }

    // Which side of the line from (ax, ay) to (bx, by) the point is on; 0 means on the line.
    private static long side(int ax, int ay, int bx, int by, int px, int py) {
        return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
    }
}
