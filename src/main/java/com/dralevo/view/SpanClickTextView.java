/*
 * TextView that keeps a long-press flag for the LongPressCheckable check: callers set it through
 * setLongPress, isChecked reports it, and each new touch clears it.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickTextView extends TextView implements LongPressCheckable{

	private boolean longPress;

	public SpanClickTextView(Context context) {
		super(context);
	}

	public SpanClickTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SpanClickTextView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Clearing on ACTION_DOWN stops a flag from an earlier gesture carrying into the next tap;
		// the event still goes on to TextView.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			this.longPress = false;
		}
		return super.onTouchEvent(event);
	}

	public boolean isChecked() {
		return longPress;
	}

	public void setLongPress(boolean longPress) {
		this.longPress = longPress;
	}
}
