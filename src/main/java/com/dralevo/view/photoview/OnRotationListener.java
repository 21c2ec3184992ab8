package com.dralevo.view.photoview;

/**
 * Receives rotation from RotationGestureDetector. The angle is a per-event change, so the receiver
 * must add the values up.
 */
interface OnRotationListener {

    /**
     * Called when rotation is detected
     * @param angle        change of the angle since the previous move event, in degrees
     * @param fromPivotX   x coordinate of the rotation pivot
     * @param fromPivotY   y coordinate of the rotation pivot
     */
    void onRotate(float angle, float fromPivotX, float fromPivotY);
}
