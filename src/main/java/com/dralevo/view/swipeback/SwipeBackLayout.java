/*
 * attachToActivity moves the window's first decor child under this layout and puts the layout in
 * its place, so all of the screen's content becomes contentView. A drag starts only when a touch
 * goes down within edgeSize of the left edge and then moves right past the touch slop. During a
 * drag, contentView is shifted through translationX. On release, the activity either finishes or
 * the content snaps back.
 */
package com.dralevo.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe back: drag the screen's content right from the left edge; releasing past a third of the width closes the screen
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Left edge (only dragging from the left edge is supported for now)
     */
    public static final int EDGE_LEFT = 1;

    private Activity activity;
    private View contentView;
    private boolean enable = true;
    private int edgeFlags = EDGE_LEFT;
    /**
     * Set once a left-edge press moves right past touchSlop; cleared on each new down and on
     * release.
     */
    private boolean dragging;
    private float downX;
    private final int touchSlop;
    private final int edgeSize;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 20 density-independent pixels, for example 60 pixels at density 3.
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the screen's existing content into this layout, then puts this layout back into the window
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child must leave the decor before addView, since a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * Sets the draggable edge, e.g. EDGE_LEFT
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void scrollToFinishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private boolean downAtLeftEdge() {
        // Uses the x recorded at the last down, so the answer stays the same for the whole
        // gesture.
        return enable && contentView != null && (edgeFlags & EDGE_LEFT) != 0 && downX <= edgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable || contentView == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downAtLeftEdge() && event.getX() - downX > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once dragging is true, returning true takes the rest of the gesture from the children,
        // which then receive a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            boolean edge = downAtLeftEdge();
            if (edge && event.getAction() == MotionEvent.ACTION_MOVE && event.getX() - downX > touchSlop) {
                dragging = true;
            } else {
                boolean handled = super.onTouchEvent(event);
                // Claiming a left-edge down lets later moves reach this view even when no child
                // consumed the touch.
                return handled || (edge && event.getAction() == MotionEvent.ACTION_DOWN);
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Leftward movement is clamped to 0, so the content never slides past its resting
                // place.
                contentView.setTranslationX(Math.max(0, event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: on a 1080-pixel-wide layout the drag must exceed 360 pixels to finish;
                // otherwise the content snaps back at once, without animation.
                if (contentView.getTranslationX() > getWidth() / 3f) {
                    scrollToFinishActivity();
                } else {
                    contentView.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
