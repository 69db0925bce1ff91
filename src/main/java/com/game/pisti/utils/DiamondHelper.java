/*
 * Tests whether a point lies inside the diamond whose corners are the midpoints of a view's four
 * edges. It splits the diamond into four triangles that meet at the view's centre and accepts the
 * point if any triangle contains it.
 */
package com.game.pisti.utils;

import android.graphics.Point;
import android.view.View;

import com.game.pisti.model.Triangle;

public class DiamondHelper {
    private View view;

    private Triangle triangle1;
    private Triangle triangle2;
    private Triangle triangle3;
    private Triangle triangle4;

    public DiamondHelper(View view) {
        init(view);
    }

    /**
     * The size is read when this runs, and a view not yet laid out reports 0x0, which puts every
     * corner at the origin. For a 200x100 view the centre is (100,50) and the corners are (100,0),
     * (100,100), (0,50) and (200,50).
     */
    private void init(View view){
        this.view = view;
        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();

        Point center = new Point(viewWidth / 2, viewHeight / 2);
        Point up = new Point(center.x, 0);
        Point down = new Point(center.x, viewHeight);
        Point left = new Point(0, center.y);
        Point right = new Point(viewWidth, center.y);

        triangle1 = new Triangle(center.x, center.y, up.x, up.y, left.x, left.y);
        triangle2 = new Triangle(center.x, center.y, up.x, up.y, right.x, right.y);
        triangle3 = new Triangle(center.x, center.y, down.x, down.y, left.x, left.y);
        triangle4 = new Triangle(center.x, center.y, down.x, down.y, right.x, right.y);
    }

    public boolean isPointInDiamondArea(View view, Point point) {
        // The triangles are rebuilt from the passed view only when nothing is held yet. Once
        // built, the stored triangles are reused, so a later resize of the view is not picked up.
        if(this.view == null || triangle1 == null){
            init(view);
        }

        return triangle1.isInside(point.x, point.y) || triangle2.isInside(point.x, point.y) || triangle3.isInside(point.x, point.y) || triangle4.isInside(point.x, point.y);
    }
}
