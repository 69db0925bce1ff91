/*
 * Restricts an image's touch area to a diamond. On each press, DiamondHelper tests the touch
 * point, and a press outside the diamond is refused so the gesture can go to other views. A press
 * inside, and every later event of that gesture, gets normal ImageView handling.
 */
package com.game.pisti.components;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.game.pisti.utils.DiamondHelper;

public class DiamondImageView extends AppCompatImageView {

    private DiamondHelper diamondHelper;

    public DiamondImageView(Context context) {
        super(context);
    }

    public DiamondImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiamondImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // Built from this view on the first press and reused for every later one.
            if (diamondHelper == null) {
                diamondHelper = new DiamondHelper(this);
            }
            Point point = new Point();
            point.x = (int) event.getX();
            point.y = (int) event.getY();
            Log.d("RoundRectCornerImage", "point: " + point);

            if (diamondHelper.isPointInDiamondArea(this, point)) {
                Log.d("RoundRectCornerImage", "clicked inside");
            } else {
                Log.d("RoundRectCornerImage", "clicked outside");
                // Refusing the down event means this view receives none of the gesture's later
                // events.
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
