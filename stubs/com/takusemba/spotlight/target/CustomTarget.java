// Stand-in for Spotlight 1.x (not served): one tutorial step: the view to point at, the hole's shape and the
// overlay view shown on top while the step is current.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public class CustomTarget {
    private final View point;
    private final Shape shape;
    private final View overlay;

    private CustomTarget(View point, Shape shape, View overlay) {
        this.point = point;
        this.shape = shape;
        this.overlay = overlay;
    }

    public View getPoint() {
        return point;
    }

    public Shape getShape() {
        return shape;
    }

    public View getOverlay() {
        return overlay;
    }

    public static class Builder {
        private View point;
        private Shape shape;
        private View overlay;

        public Builder(Activity activity) {
        }

        public Builder setPoint(View point) {
            this.point = point;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(point, shape, overlay);
        }
    }
}
