/*
 * Toggles the MorePop menu on any touch of its content, and consumes the touch when togglePopMenu
 * reports the menu hidden.
 */
package com.dralevo.squaredance.utils;

import android.view.MotionEvent;
import android.view.View;

class MorePopTouchListener implements View.OnTouchListener {
    final MorePop morePop;

    MorePopTouchListener(MorePop morePop) {
        super();
        this.morePop = morePop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !morePop.togglePopMenu();
    }
}
