// Stand-in for Spotlight 1.x (com.takusemba.spotlight, not served): a tutorial overlay. start() adds one
// full-screen view to the activity's decor view that dims the screen with the overlay colour, cuts the current
// target's shape out at the target view's centre and shows the target's overlay view on top (fading in with the
// given interpolator). closeCurrentTarget() moves to the next target and, after the last, removes the view.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.CustomTarget;

public class Spotlight {
    private static final long FADE_MILLIS = 400;

    private final Activity activity;
    private int overlayColor = 0xCC000000;
    private boolean closedOnTouchedOutside = true;
    private TimeInterpolator animation;
    private CustomTarget[] targets = new CustomTarget[0];
    private SpotlightView view;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorResId) {
        overlayColor = activity.getColor(colorResId);
        return this;
    }

    /** When true, a touch on the dimmed screen closes the current target. */
    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(CustomTarget... targets) {
        this.targets = targets;
        return this;
    }

    public void start() {
        if (view != null || targets.length == 0) {
            return;
        }
        view = new SpotlightView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show(0);
    }

    public void closeCurrentTarget() {
        if (view == null) {
            return;
        }
        if (current + 1 < targets.length) {
            show(current + 1);
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }

    private void show(int index) {
        current = index;
        view.removeAllViews();
        View overlay = targets[index].getOverlay();
        if (overlay != null) {
            view.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (animation != null) {
                overlay.setAlpha(0f);
                overlay.animate().alpha(1f).setInterpolator(animation).setDuration(FADE_MILLIS);
            }
        }
        view.invalidate();
    }

    private class SpotlightView extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] targetLocation = new int[2];
        private final int[] ownLocation = new int[2];

        SpotlightView(Context context) {
            super(context);
            setWillNotDraw(false);
            // An off-screen layer, so the cleared shape shows the screen below instead of a black hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(overlayColor);
            CustomTarget target = targets[current];
            View point = target.getPoint();
            if (point != null && target.getShape() != null) {
                point.getLocationInWindow(targetLocation);
                getLocationInWindow(ownLocation);
                target.getShape().draw(canvas, targetLocation[0] - ownLocation[0] + point.getWidth() / 2f,
                        targetLocation[1] - ownLocation[1] + point.getHeight() / 2f, clear);
            }
        }

        /** The dimmed screen takes every touch that the overlay view does not. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (closedOnTouchedOutside && event.getAction() == MotionEvent.ACTION_UP) {
                closeCurrentTarget();
            }
            return true;
        }
    }
}
