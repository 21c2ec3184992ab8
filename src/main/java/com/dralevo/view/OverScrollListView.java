/*
 * A ListView that, when dragged past its top or bottom edge, shifts its content by half the drag
 * distance and then animates it back to rest. The touch handlers record where the drag started and
 * turn finger movement into offset; on release or a second finger, run is posted repeatedly to
 * shrink offset to zero. The fields startY, offset, rebounding and reboundUp are shared by both
 * paths, and touch is ignored while rebounding.
 */
package com.dralevo.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/** 扩展ListView实现重置后弹回 */
public class OverScrollListView extends ListView implements Runnable {
	/**
	 * Recomputed on every rebound frame from the current offset.
	 */
	private int step = 10;
	private boolean rebounding;
	private boolean multiTouch;
	private float startY;
	/**
	 * Negative when the finger moved down past the top, positive when it moved up past the bottom;
	 * passed straight to scrollTo.
	 */
	private int offset;
	private boolean reboundUp;
	private OnDragOffsetListener dragOffsetListener;
	private OnActionUpListener actionUpListener;

	public OverScrollListView(Context context) {
		super(context);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
	}

	@Override/* 滑动与滚动的事件分发处理 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			/* ACTION_DOWN时，滑动开始，没有偏移量 */
			if (startY == 0 && offset == 0)
				startY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override/* ListView滑动事件 */
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are swallowed until run finishes the rebound and clears this flag.
		if (rebounding)
			return false;
		View lastChild;
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:/* ACTION_DOWN时，滑动开始，没有偏移量 */
			if (startY == 0 && offset == 0) {
				startY = ev.getRawY();
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:/* 多点触摸，开始回弹 */
			// A second finger ends the drag at once; later moves are ignored until ACTION_UP or
			// ACTION_CANCEL clears multiTouch.
			multiTouch = true;
			if (offset != 0) {
				rebounding = true;
				reboundUp = offset > 0; /*true-向上，false-向下*/
				if (!reboundUp && actionUpListener != null) // 向下
					actionUpListener.onActionUp(false);
				post(this);
				return false;
			} else {
				startY = 0;
				offset = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (multiTouch)
				return false;
			// Child of the adapter's last item, or null when that item is not on screen.
			lastChild = getChildAt(getCount() - 1 - getFirstVisiblePosition());
			/* 滑动过程中跟随子View改变而调整startY */
			if ((startY - ev.getRawY() < 0 && getChildAt(0).getTop() != 0)
					|| (startY - ev.getRawY() > 0 && lastChild != null && (lastChild.getBottom() != getHeight()))) {
				// Re-anchors startY while the list can still scroll normally, so the offset counts
				// only from the moment the edge is reached.
				startY = ev.getRawY();
			}
			if (startY == 0) {// 滑动已抬起，无偏移量
				offset = 0;
				break;
			}
			/*计算偏移量 */
			offset = (int) (startY - ev.getRawY());
			/*回弹判断 */
			if ((offset < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0)
					|| (offset > 0 && getLastVisiblePosition() == getCount() - 1
							&& (lastChild != null ? lastChild.getBottom() : 0) == getMeasuredHeight())) {/*1/2滑动量*/
				// A finger 80 px below startY at the top edge gives -80, halved to -40, so the
				// content shows 40 px lower.
				offset = offset / 2;
				scrollTo(0, offset);
				if (dragOffsetListener != null)
					dragOffsetListener.onDragOffset(OverScrollListView.this, offset);
				return true;
			} else {
				offset = 0;
			}
			break;
			
		/*-----------------------1、Touch事件-----------------------*/
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			multiTouch = false;
			if (offset != 0) {
				rebounding = true;
				reboundUp = offset > 0;
				if (!reboundUp && actionUpListener != null) {// 向下
					actionUpListener.onActionUp(false);
				}
				post(this);
				return false;
			} else {
				startY = 0;
				offset = 0;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/*-----------------------2、回弹过程-----------------------*/
	@Override
	public void run() {
		// Offset 40 gives sqrt 6.32, plus .5 truncates to 6, plus 1 makes step 7, leaving 33;
		// steps shrink near zero so the return slows down.
		step = (int) (Math.sqrt(Math.abs(offset)) + .5) + 1;
		offset += (offset > 0 ? -step : step);
		if (dragOffsetListener != null)
			dragOffsetListener.onDragOffset(this, offset);
		scrollTo(0, offset);
		// Crossing or reaching zero ends it, and scrollTo(0, 0) removes any overshoot.
		if ((reboundUp && offset <= 0) || ((!reboundUp && offset >= 0))) {/*回弹完成， 恢复初始变量*/
			scrollTo(0, 0);
			offset = 0;
			startY = 0;
			rebounding = false;
			if (!reboundUp && actionUpListener != null) {// 向下
				actionUpListener.onActionUp(true);
			}
		} else {
			postDelayed(this, 5);/* 回弹时步长的控制 */
		}
	}

	public void setOnDragOffsetListener(OnDragOffsetListener listener) {
		dragOffsetListener = listener;
	}
	
	public void setOnActionUpListener(OnActionUpListener actionUpListener) {
		this.actionUpListener = actionUpListener;
	}

	public interface OnActionUpListener {
		/**
		 * Receives false when a rebound from the top starts and true when it finishes.
		 */
		void onActionUp(boolean scrollEndUp);
	}
	
	public interface OnDragOffsetListener {
		void onDragOffset(AbsListView overScrollListView, float offset);
	}

	@Override
	public void onDetachedFromWindow() {
		smoothScrollBy(0, 0);
		super.onDetachedFromWindow();
	}
}
