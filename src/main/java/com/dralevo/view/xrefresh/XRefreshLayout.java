/*
 * Wraps one inflated child in a vertical column between a pull-down header and a pull-up footer,
 * both kept at zero height until dragged. Touch handling is split in two steps:
 * onInterceptTouchEvent watches moves and takes over the gesture once the content can no longer
 * scroll in the pull direction. onTouchEvent then grows the matching loading view and, on a
 * release past its content size, fires onRefresh or onLoadMore. The refreshing flag and opType
 * both block new pulls until the caller invokes stopRefresh, which collapses and resets both
 * loading views.
 */
package com.dralevo.view.xrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralevo.pulltorefresh.FlipLoadingLayout;
import com.dralevo.pulltorefresh.LoadingLayout;
import com.dralevo.pulltorefresh.PullToRefreshBase;

/**
 * Refresh container around one scrollable view (the child view in the layout): pull down at the top to refresh, pull up at the bottom to load more.
 * Pulls are ignored while setOpType(OP_LOADING) is in effect; stopRefresh hides the loading views.
 */
public class XRefreshLayout extends LinearLayout {

    /**
     * Loading; pulls are ignored for now
     */
    public static final int OP_LOADING = 1;
    /**
     * Idle; pull down to refresh, pull up to load
     */
    public static final int OP_IDLE = 2;

    /**
     * Divides finger travel to get the header or footer height, so a 100 px drag shows 50 px of
     * loading view.
     */
    private static final float FRICTION = 2.0f;

    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private int opType = OP_IDLE;
    private OnRefreshListener onRefreshListener;

    /**
     * Set by a release that fires a callback and cleared only by stopRefresh, so interception
     * stays off until the caller ends the operation.
     */
    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingDown;
    /**
     * True once the pulled view's height has reached its content size; releasing in this state
     * fires the callback, otherwise the view collapses.
     */
    private boolean readyToRelease;
    /**
     * Holds the touch Y at ACTION_DOWN, then is reset to the point where dragging began so the
     * shown height grows from zero instead of jumping by the touch slop.
     */
    private float initialY;

    public XRefreshLayout(Context context) {
        this(context, null);
    }

    public XRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new FlipLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.Orientation.VERTICAL, null, false);
        footerLayout = new FlipLoadingLayout(context, PullToRefreshBase.Mode.PULL_FROM_END, PullToRefreshBase.Orientation.VERTICAL, null, false);
        // The header is added at index 0 before any inflated children arrive, so it ends up above
        // the content; the footer waits for onFinishInflate so it lands after them.
        addView(headerLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content fills the space between header and footer, so they only show when pulled
        View content = getContentView();
        if (content != null) {
            // The cast assumes the content was inflated into this LinearLayout and so carries
            // LinearLayout.LayoutParams.
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            content.setLayoutParams(lp);
        }
        // Appended last so the footer sits below the content.
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * @param opType OP_LOADING or OP_IDLE
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    /**
     * Ends the refresh or load-more and hides the loading views
     *
     * @param state state code at the end (callers pass 5); only recorded
     */
    public void stopRefresh(int state) {
        refreshing = false;
        beingDragged = false;
        readyToRelease = false;
        // Both views are collapsed and reset whichever one was pulled, so one call ends either a
        // refresh or a load-more.
        setLoadingHeight(headerLayout, 0);
        setLoadingHeight(footerLayout, 0);
        headerLayout.reset();
        footerLayout.reset();
    }

    private View getContentView() {
        // Returns the first child that is neither loading view; null when nothing was inflated,
        // which makes onInterceptTouchEvent ignore every gesture.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerLayout && child != footerLayout) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (opType == OP_LOADING || refreshing || content == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - initialY;
                // A positive diff is a downward move, and canScrollVertically(-1) being false
                // means the content is already at its top, so a pull past touchSlop starts a
                // refresh drag; the mirror case at the bottom starts a load-more drag.
                if (diff > touchSlop && !content.canScrollVertically(-1)) {
                    startDrag(true, event.getY());
                } else if (diff < -touchSlop && !content.canScrollVertically(1)) {
                    startDrag(false, event.getY());
                }
                break;
            default:
                break;
        }
        // Returning true once dragging starts routes the rest of the gesture to onTouchEvent and
        // sends a cancel to the content.
        return beingDragged;
    }

    private void startDrag(boolean down, float y) {
        beingDragged = true;
        pullingDown = down;
        readyToRelease = false;
        initialY = y;
        (down ? headerLayout : footerLayout).pullToRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only gestures taken over by onInterceptTouchEvent are handled here; anything else is
        // left unconsumed.
        if (!beingDragged) {
            return false;
        }
        LoadingLayout layout = pullingDown ? headerLayout : footerLayout;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - initialY;
                // Height is the distance from the drag start, sign-flipped for an upward pull,
                // divided by FRICTION and never negative. Example: a pull-up from y=800 to y=680
                // gives diff -120 and height 60; with a content size of 50 the footer switches to
                // its release state.
                int height = Math.max(0, Math.round((pullingDown ? diff : -diff) / FRICTION));
                int contentSize = layout.getContentSize();
                setLoadingHeight(layout, height);
                // Each branch runs only when the threshold is crossed, so the state change is not
                // repeated on every move.
                if (!readyToRelease && height >= contentSize) {
                    readyToRelease = true;
                    layout.releaseToRefresh();
                } else if (readyToRelease && height < contentSize) {
                    readyToRelease = false;
                    layout.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (readyToRelease) {
                    refreshing = true;
                    // Holds the view at exactly its content size while the callback's work runs.
                    setLoadingHeight(layout, layout.getContentSize());
                    layout.refreshing();
                    if (onRefreshListener != null) {
                        if (pullingDown) {
                            onRefreshListener.onRefresh(this);
                        } else {
                            onRefreshListener.onLoadMore(this);
                        }
                    }
                } else {
                    // Released short of the threshold: collapse and reset as if the operation had
                    // ended.
                    stopRefresh(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setLoadingHeight(View layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, which avoids a layout pass for move
        // events that leave the height the same.
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(XRefreshLayout refreshLayout);

        void onLoadMore(XRefreshLayout refreshLayout);
    }
}
