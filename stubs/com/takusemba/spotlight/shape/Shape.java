// Stand-in for Spotlight 1.x (com.takusemba.spotlight, not served): the shape of the clear hole at a target.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Shape {
    /** Draws the shape centred at (x, y) with the given paint. */
    void draw(Canvas canvas, float x, float y, Paint paint);
}
