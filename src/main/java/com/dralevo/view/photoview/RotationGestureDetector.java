package com.dralevo.view.photoview;

import android.view.MotionEvent;

/**
 * Tracks the angle of the line through pointers 0 and 1. The baseline resets whenever the pointer
 * count is 2 on a pointer going down or up, or when pointer 0 or 1 changes.
 */
public class RotationGestureDetector {

    private OnRotationListener listener;
    private float previousSlope;
    private float currentSlope;
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentSlope = calculateSlope(event);
                    // atan limits each angle to -90°..90°. When the line passes vertical the
                    // difference jumps by about 180°, as from 89° to -89°, which gives -178°. Such
                    // jumps exceed 120° and are dropped.
                    double angleDiff = Math.toDegrees(Math.atan(currentSlope)) - Math.toDegrees(Math.atan(previousSlope));
                    if(Math.abs(angleDiff) <= 120f)
                    listener.onRotate((float) angleDiff, (secondX + firstX) / 2, (secondY + firstY) / 2);

                    previousSlope = currentSlope;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    previousSlope = calculateSlope(event);
                } else if (event.getActionIndex() < 2) {
                    // Pointers 0 and 1 change, so the next move sets the baseline.
                    previousSlope = Float.NaN;
                }
                break;
        }
    }
    private float calculateSlope(MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        // Equal x values give an infinite slope, and atan maps that to ±90°. Coincident points
        // give NaN, which fails the 120° check, so no callback fires.
        return (secondY - firstY) / (secondX - firstX);
    }
}
