/*
 * Turns a raw touch stream into scroll deltas and fling velocities for a GestureListener. create
 * builds the only concrete handler and attaches the listener, which must be non-null before any
 * drag because onScroll and onFling are called on it directly. handleTouch needs the whole down,
 * move and up sequence: ACTION_DOWN sets the reference point and obtains the VelocityTracker that
 * later move and up events feed and read. Scrolling starts only once the finger passes the touch
 * slop, and a fling is reported on release if the tracked speed is high enough.
 */
package com.dralevo.view.scaleview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class MoveGestureHandler {
	GestureListener listener;

	public abstract boolean isActive();

	/**
	 * Handle raw touch events received via {@link android.view.View#onTouchEvent}.
	 *
	 * @param event
	 * @return {@code true} if the event was consumed by the handler
	 */
	public abstract boolean handleTouch(MotionEvent event);

	public static MoveGestureHandler create(Context context, GestureListener listener) {
		DragFlingHandler handler = new DragFlingHandler(context);
		handler.listener = listener;
		return handler;
	}

	private static class DragFlingHandler extends MoveGestureHandler {

		private VelocityTracker velocityTracker;
		final float minFlingVelocity;
		final float touchSlop;
		float lastX;
		float lastY;
		private boolean isDragging;


		public DragFlingHandler(Context context) {

			ViewConfiguration vc = ViewConfiguration.get(context);
			// Both thresholds are in pixels scaled for screen density; the fling minimum is in
			// pixels per second.
			minFlingVelocity = vc.getScaledMinimumFlingVelocity();
			touchSlop = vc.getScaledTouchSlop();
		}

		float getEventX(MotionEvent ev) {
			return ev.getX();
		}

		float getEventY(MotionEvent ev) {
			return ev.getY();
		}

		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		public boolean handleTouch(MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					velocityTracker = VelocityTracker.obtain();
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
					lastX = getEventX(event);
					lastY = getEventY(event);
					isDragging = false;

					break;

				case MotionEvent.ACTION_MOVE:

					float x = getEventX(event);
					float y = getEventY(event);

					float eStartDX = x - lastX;
					float eStartDY = y - lastY;

					if (!isDragging) {
						// Compares straight-line distance from the down point with the slop, e.g.
						// slop 8 and a move of (6,6) gives about 8.49, so dragging starts; once
						// true it stays true until the next ACTION_DOWN.
						isDragging = (Math.sqrt((eStartDX * eStartDX) + (eStartDY * eStartDY)) >= touchSlop);
					}

					if (isDragging) {
						// The first delta includes the whole distance covered before the slop was
						// passed; later deltas are per-event increments because lastX and lastY
						// move with each scroll.
						listener.onScroll(eStartDX, eStartDY);
						lastX = x;
						lastY = y;

						// Only moves after the slop are added, so motion inside the slop does not
						// count toward fling velocity.
						if (velocityTracker != null) {
							velocityTracker.addMovement(event);
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;

				case MotionEvent.ACTION_UP:
					if (isDragging) {
						if (velocityTracker != null) {
							// Fling event when done dragging
							lastX = getEventX(event);
							lastY = getEventY(event);

							velocityTracker.addMovement(event);
							// Units of 1000 give pixels per second, matching minFlingVelocity.
							velocityTracker.computeCurrentVelocity(1000);
							float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

							// Either axis reaching the minimum is enough; both velocities are
							// negated, so a finger moving right reports a negative velocityX.
							if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
								listener.onFling(lastX, lastY, -vX, -vY);
							}
						}
					}
					// The tracker is released on every up, fling or not, and ACTION_DOWN obtains a
					// new one.
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
			}

			return true;
		}
	}

	public interface GestureListener {
		void onFling(float startX, float startY, float velocityX, float velocityY);

		void onScroll(float dx, float dy);
	}
}
