/*
 * Callback taking a key code and its KeyEvent, returning a boolean.
 */
package com.dralevo.squaredance;

import android.view.KeyEvent;

public interface KeyEventListener {
    boolean onKey(int keyCode, KeyEvent event);
}
