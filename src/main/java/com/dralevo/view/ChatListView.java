/*
 * A ListView with a pull-down header that sits hidden behind a negative top padding and is
 * revealed as the user drags down from the top of the list. onTouchEvent tracks a damped pull
 * distance and moves a small state machine through done, pull, release and loading. applyHeadState
 * sets the header padding for the states that need it. Releasing after pulling at least the header
 * height enters loading and calls the refresh listener. The caller must then call cancelRefresh to
 * hide the header again. Pull handling runs only after setRefreshEnabled(true).
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ViewUtils;

public class ChatListView extends ListView {

    /**
     * Header states: DONE is hidden, PULL_To_REFRESH is partly shown, RELEASE_To_REFRESH is pulled
     * past the header height, and LOADING is fully shown while a refresh runs.
     */
    private static final int DONE = 3;
    private static final int LOADING = 2;
    //下拉到可以进入RELEASE_To_REFRESH状态
    private static final int PULL_To_REFRESH = 1;
    //下来达到一定距离时，显示松开刷新
    private static final int RELEASE_To_REFRESH = 0;
    private LayoutInflater inflater;
    private LinearLayout headView;
    /**
     * lastY is the previous touch Y. pulling is true from the start of a pull until ACTION_UP.
     * pullOffset is the damped pull distance in pixels, kept between 0 and 1.5 times headHeight.
     */
    private int lastY;
    private boolean pulling;
    private int headState = DONE;
    private int headHeight;
    private int pullOffset;
    /**
     * Records whether the last move went up. The next move uses it to choose between a full delta
     * and a damped one.
     */
    private boolean directionFlag;
    private boolean refreshTriggered;
    public OnRefreshListener refreshListener;
    private boolean refreshEnabled = false;


    public ChatListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initHeader(context);
    }

    private void initHeader(Context context) {
        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.chat_list_head, null);
        // The header is measured by hand so its height is known before layout. A top padding of
        // minus that height then hides it above the first row.
        ViewUtils.measureView(headView);
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, headHeight * -1, 0, 0);
        headView.invalidate();
        addHeaderView(headView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // With refresh disabled, which is the default, touches go straight to the ListView.
        if (!refreshEnabled) {
            return super.onTouchEvent(motionEvent);
        }

        switch (motionEvent.getAction()) {
            //事件分发-按下事件
            case MotionEvent.ACTION_DOWN:
                //如果第一个显示的Item等于0，并且不在拉动中
                if (getFirstVisiblePosition() == 0 && !pulling) {
                    lastY = (int) motionEvent.getY();
                    pulling = true;
                    pullOffset = 0;
                }
                break;
            //事件分发-抬起事件
            case MotionEvent.ACTION_UP:
                // On release, a partial pull collapses back to DONE. A full pull enters LOADING
                // and calls the listener. In LOADING the header stays shown until cancelRefresh.
                if (headState != LOADING) {
                    if (headState == DONE) {
                    }
                    if (headState == PULL_To_REFRESH) {
                        headState = DONE;
                        applyHeadState();
                    }
                    if (headState == RELEASE_To_REFRESH) {
                        headState = LOADING;
                        applyHeadState();
                        notifyRefresh();
                    }
                }
                pulling = false;
                pullOffset = 0;
                refreshTriggered = false;
                break;
            //事件分发-移动事件
            case MotionEvent.ACTION_MOVE:
                //滑动纵坐标
                int y = (int) motionEvent.getY();
                // A pull can also begin partway through a gesture, once the list has scrolled back
                // to its top during the move.
                if (!pulling && getFirstVisiblePosition() == 0) {
                    pulling = true;
                    lastY = y;
                    pullOffset = 0;
                }
                if (headState != LOADING && pulling) {
                    // Damping follows the previous direction: after a downward step, or at the
                    // start, the delta is divided by 2.5, and after an upward step it is applied
                    // in full. The int field truncates, so a 10 px downward step adds 4 and a 2 px
                    // step adds 0.
                    if (y > lastY) {
                        if (directionFlag) {
                            pullOffset -= (lastY - y);
                        } else {
                            pullOffset += (y - lastY) / 2.5f;
                        }
                        directionFlag = false;
                    } else if (lastY > y) {
                        if (!directionFlag) {
                            pullOffset += (y - lastY) / 2.5f;
                        } else {
                            pullOffset -= (lastY - y);
                        }
                        directionFlag = true;
                    }

                    //最大拉出距离是头部高度的1.5倍
                    pullOffset = (int) Math.min(pullOffset, headHeight * 1.5);
                    // Clamping at zero keeps the top padding from going below minus the header
                    // height.
                    pullOffset = Math.max(pullOffset, 0);
                    lastY = y;

                    // These checks run in order on the same event, so a state set by one check is
                    // tested again by the next. For example, DONE with a positive offset becomes
                    // PULL_To_REFRESH and gets its padding in this same move.
                    if (headState == RELEASE_To_REFRESH) {
                        if (pullOffset < headHeight && pullOffset > 0) {
                            headState = PULL_To_REFRESH;
                            applyHeadState();
                        } else if (pullOffset <= 0) {
                            headState = DONE;
                            applyHeadState();
                        }
                    }

                    //拉到头部高度时改为松开刷新状态
                    if (headState == PULL_To_REFRESH) {
                        // With headHeight 100, a pullOffset of 100 or more (up to the cap of 150)
                        // switches to RELEASE_To_REFRESH.
                        if (pullOffset >= headHeight) {
                            headState = RELEASE_To_REFRESH;
                            refreshTriggered = true;
                            applyHeadState();
                        } else if (pullOffset <= 0) {
                            headState = DONE;
                            applyHeadState();
                        }
                    }

                    if (headState == DONE) {
                        if (pullOffset > 0) {
                            headState = PULL_To_REFRESH;
                            applyHeadState();
                        }
                    }

                    if (headState == PULL_To_REFRESH) {
                        // Top padding rises from minus headHeight toward zero as the pull grows.
                        // With headHeight 100 and pullOffset 40 it is -60, and at the cap of 150
                        // it reaches +50.
                        int topPadding = -1 * headHeight + pullOffset;
                        headView.setPadding(0, topPadding, 0, 0);
                        headView.invalidate();
                    }

                    if (headState == RELEASE_To_REFRESH) {
                        int topPadding = pullOffset - headHeight;
                        headView.setPadding(0, topPadding, 0, 0);
                        headView.invalidate();
                    }
                }
                break;
        }
        // The event is always passed on, so the list keeps scrolling under the pull.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Only LOADING and DONE change the header. LOADING shows it fully and sets pullOffset to
     * headHeight. DONE hides it and zeroes pullOffset.
     */
    private void applyHeadState() {
        switch (headState) {
            case RELEASE_To_REFRESH:
                break;

            case PULL_To_REFRESH:
                if (refreshTriggered) {
                    refreshTriggered = false;
                }
                break;

            case LOADING:
                headView.setPadding(0, 0, 0, 0);
                headView.invalidate();
                pullOffset = headHeight;
                break;

            case DONE:
                headView.setPadding(0, headHeight * -1, 0, 0);
                headView.invalidate();
                pullOffset = 0;
                break;

            default:
                break;
        }
    }

    public View getHeadView() {
        return headView;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    /**
     * Hides the header and returns to DONE from any state, including LOADING. It does not call the
     * listener.
     */
    public void cancelRefresh() {
        headState = DONE;
        applyHeadState();
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * True only between a release that started a refresh and the next cancelRefresh.
     */
    public boolean getIsreFreshing() {
        return headState == LOADING;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
