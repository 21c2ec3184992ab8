/*
 * RecyclerView that hands every touch event reaching onTouchEvent to an optional listener before
 * its own handling, without changing the result; the dispatch and intercept overrides only
 * delegate.
 */
package com.dralevo.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyScrollRecyclerView extends RecyclerView {
	public MyScrollRecyclerView(Context context) {
		super(context);
	}

	public MyScrollRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return super.onInterceptTouchEvent(e);
	}

	private OnTouchEventListener touchEventListener;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The listener only observes: it cannot consume the event, since the return value always
		// comes from super.
		if (touchEventListener != null) {
			touchEventListener.onTouch(e);
		}
		return super.onTouchEvent(e);
	}

	public void setTouchEventListener(OnTouchEventListener listener) {
		touchEventListener = listener;
	}

	public interface OnTouchEventListener {
		void onTouch(MotionEvent ev);
	}
}
