/*
 * Callback interface that receives a MotionEvent and returns a boolean result.
 */
package com.dralevo.squaredance;

import android.view.MotionEvent;

/**
 * @description 处理Activity的dispachTouchEvent()方法
 */

public interface OnDispatchTouchEventListener {
	public boolean onDispatch(MotionEvent event);
}
