/*
 * Animator TypeEvaluator that moves a PointF along a cubic Bezier curve from the animation's start
 * value to its end value, bending toward the two control points given at construction.
 */
package com.dralevo.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPoint1;
    private PointF controlPoint2;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values are cast to PointF, so an animation set up with any other value type fails
        // here with ClassCastException.
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    /**
     * Applies the Bernstein weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 to each axis. At t=0
     * the result is start, at t=1 it is end, and at t=0.5 the weights are 0.125, 0.375, 0.375 and
     * 0.125. A new PointF is returned on every call.
     */
    public PointF interpolate(float fraction, PointF start, PointF end) {
        float oneMinusT = 1.0f - fraction;
        PointF point = new PointF();

        point.x = oneMinusT * oneMinusT * oneMinusT * (start.x)
                + 3 * oneMinusT * oneMinusT * fraction * (controlPoint1.x)
                + 3 * oneMinusT * fraction * fraction * (controlPoint2.x)
                + fraction * fraction * fraction * (end.x);

        point.y = oneMinusT * oneMinusT * oneMinusT * (start.y)
                + 3 * oneMinusT * oneMinusT * fraction * (controlPoint1.y)
                + 3 * oneMinusT * fraction * fraction * (controlPoint2.y)
                + fraction * fraction * fraction * (end.y);
        return point;
    }
}
