/*
 * Callback taking a MotionEvent to dispatch, returning a boolean.
 */
package com.dralevo.squaredance;

import android.view.MotionEvent;

public interface TouchEventListener {
    boolean dispatchTouch(MotionEvent event);
}
