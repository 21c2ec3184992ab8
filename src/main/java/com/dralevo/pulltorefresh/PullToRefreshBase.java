/*
 * Stacks a header loading view, the scrolling content and a footer loading view in a vertical
 * LinearLayout. It starts a drag only when a move passes the touch slop toward an end the mode
 * allows, at a moment when the content reports it is at that end. After that it resizes the
 * matching loading view from the finger distance, divided by FRICTION. Releasing at or beyond the
 * loading view's content height pins it open, sets refreshing and calls whichever listener is set.
 * Releasing short of that collapses both loading views. While refreshing it stops intercepting
 * touches until onRefreshComplete resets the heights and the labels.
 */
package com.dralevo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh / pull-up-to-load container: header loading view, refreshable view and footer loading view, stacked vertically.
 * Pulling on when the refreshable view is at the top (or bottom) reveals the loading view; releasing past its content height starts a refresh,
 * calls the listener, and stays open until onRefreshComplete() hides it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Ratio of pull distance to revealed height
     */
    private static final float FRICTION = 2.0f;

    /**
     * DISABLED turns off interception entirely, and BOTH allows pulls from either end.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * An alternative to OnRefreshListener with a separate callback for each direction. Only one of
     * the two listener kinds is held at a time.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * The ends the user may pull from; it defaults to the top only.
     */
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Which end the current pull (or refresh) comes from
     */
    private Mode currentMode;
    /**
     * While true, onInterceptTouchEvent returns false, so touches go to the content until
     * onRefreshComplete clears it.
     */
    private boolean refreshing;
    private boolean beingDragged;
    /**
     * True once the revealed height has reached the content height in the current drag; releasing
     * in this state starts a refresh.
     */
    private boolean readyToRelease;
    /**
     * Holds the ACTION_DOWN position until a drag starts. It is then moved to the y where the slop
     * was crossed, so the revealed height starts at 0.
     */
    private float initialY;
    private final int touchSlop;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * Both loading views start at height 0 and the content has weight 1, so the content shrinks by
     * whatever height the loading views are given.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new FlipLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null, false);
        footerLayout = new FlipLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null, false);
        refreshableView = createRefreshableView(context, attrs);

        addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view is at the top, so a pull-down can start
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view is at the bottom, so a pull-up can start
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Setting one listener kind clears the other, so startRefreshing never has both to choose
     * between.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Ends the refresh and hides the loading view
     */
    public final void onRefreshComplete() {
        // Also called when a drag is released short of the threshold. It collapses both ends
        // whichever one was pulled.
        refreshing = false;
        beingDragged = false;
        readyToRelease = false;
        setLoadingHeight(headerLayout, 0);
        setLoadingHeight(footerLayout, 0);
        headerLayout.reset();
        footerLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves every event to the child, so a new drag can only start after
        // a refresh has ended.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is only recorded and never intercepted, so the content still gets
                // its taps and scrolls.
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - initialY;
                // A positive diff means the finger moved down. For example, with a touch slop of
                // 16 px, moving 20 px down while the list is at its top starts a pull from the
                // start.
                if (diff > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    startDrag(Mode.PULL_FROM_START, event.getY());
                } else if (diff < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    startDrag(Mode.PULL_FROM_END, event.getY());
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return beingDragged;
    }

    /**
     * initialY is reset to the current point, so the loading view grows from 0 instead of jumping
     * by the slop distance.
     */
    private void startDrag(Mode from, float y) {
        beingDragged = true;
        readyToRelease = false;
        currentMode = from;
        initialY = y;
        (from == Mode.PULL_FROM_START ? headerLayout : footerLayout).pullToRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drag started by interception, this view does not consume touches.
        if (!beingDragged) {
            return false;
        }
        LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - initialY;
                // Finger distance is halved and made positive for the pulled end. For example, a
                // 150 px pull down gives 75 px, and a 150 px pull up on the footer gives -(-150)/2
                // = 75 px. Moving back past the start point is clamped to 0.
                int height = Math.max(0, Math.round((currentMode == Mode.PULL_FROM_START ? diff : -diff) / FRICTION));
                // Measured on every move because labels and the secondary line can change the
                // natural height.
                int contentSize = layout.getContentSize();
                setLoadingHeight(layout, height);
                // The check skips onPull when the content height is 0, which would otherwise mean
                // dividing by zero.
                if (contentSize > 0) {
                    layout.onPull((float) height / contentSize);
                }
                // Past the content height, show the release-to-refresh hint; when pulled back, show the pull hint again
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
                // ACTION_CANCEL is handled like a release, so an interrupted gesture that had
                // passed the threshold still starts a refresh.
                beingDragged = false;
                if (readyToRelease) {
                    startRefreshing(layout);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The loading view is pinned at exactly its content height and stays there until
     * onRefreshComplete is called. If no listener is set, nothing calls that method here.
     */
    private void startRefreshing(LoadingLayout layout) {
        refreshing = true;
        setLoadingHeight(layout, layout.getContentSize());
        layout.refreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            // currentMode still holds the end of the drag that just finished, so it picks the
            // matching callback.
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Layout is only requested when the height really changes, which avoids a relayout on every
     * move event that rounds to the same height.
     */
    private void setLoadingHeight(LoadingLayout layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }
}
