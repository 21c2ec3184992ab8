/*
 * Callback interface that receives a key code and KeyEvent and returns a boolean.
 */
package com.dralevo.squaredance;

import android.view.KeyEvent;

public interface OnKeyEventListener {
	public boolean onKeyDown(int keyCode, KeyEvent event);
}
