/*
 * Tracks how the line through the first two touch pointers turns and reports each change in
 * degrees, with the pointers' midpoint, to a Float3Listener. A pointer going down or up while
 * exactly two are down resets the baseline slope. Each move with two or more pointers compares the
 * new slope against that baseline and then makes it the new baseline.
 */
package com.dralevo.view;

import android.view.MotionEvent;

/**
 * 两个触摸点形成的直线的夹角的变化检测类
 */
public class RotationGestureDetector {

    private float firstX, firstY, secondX, secondY, currentSlope, lastSlope;
    private Float3Listener listener;

    public void setListener(Float3Listener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    lastSlope = calcSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentSlope = calcSlope(event);
                    // atan turns a slope into an angle between -90 and 90 degrees; going from
                    // slope 1 (45°) to slope 0 (0°) reports -45. When the line passes vertical the
                    // angle jumps by nearly 180, which the 120 limit drops while the baseline
                    // still moves on.
                    double degrees = Math.toDegrees(Math.atan(currentSlope))
                            - Math.toDegrees(Math.atan(lastSlope));
                    if (Math.abs(degrees) > 120) {
                        // sometimes, degree error
                    } else {
                        if (null != listener) {
                            listener.onValuesChanged((float) degrees, (secondX + firstX) / 2, (secondY + firstY) / 2);
                        }
                    }
                    lastSlope = currentSlope;
                    break;
                }
        }
    }

    /**
     * 计算两点间的斜率
     */
    private float calcSlope(MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);

        return (secondY - firstY) / (secondX - firstX);
    }
}
