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
 * 包住一个可滚动视图（布局里的子 view）的刷新容器：内容到顶时下拉刷新，到底时上拉加载更多。
 * setOpType(OP_LOADING) 期间不响应拉动；stopRefresh 收起加载视图。
 */
public class XRefreshLayout extends LinearLayout {

    /**
     * 正在加载，暂不响应拉动
     */
    public static final int OP_LOADING = 1;
    /**
     * 空闲，可下拉刷新、上拉加载
     */
    public static final int OP_IDLE = 2;

    private static final float FRICTION = 2.0f;

    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private int opType = OP_IDLE;
    private OnRefreshListener onRefreshListener;

    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingDown;
    private boolean readyToRelease;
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
        addView(headerLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 内容占满头尾之间的空间，拉动时头尾才露得出来
        View content = getContentView();
        if (content != null) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            content.setLayoutParams(lp);
        }
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * @param opType OP_LOADING 或 OP_IDLE
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    /**
     * 结束刷新或加载更多，收起加载视图
     *
     * @param state 结束时的状态码（调用方传 5），只作记录
     */
    public void stopRefresh(int state) {
        refreshing = false;
        beingDragged = false;
        readyToRelease = false;
        setLoadingHeight(headerLayout, 0);
        setLoadingHeight(footerLayout, 0);
        headerLayout.reset();
        footerLayout.reset();
    }

    private View getContentView() {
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
                if (diff > touchSlop && !content.canScrollVertically(-1)) {
                    startDrag(true, event.getY());
                } else if (diff < -touchSlop && !content.canScrollVertically(1)) {
                    startDrag(false, event.getY());
                }
                break;
            default:
                break;
        }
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
        if (!beingDragged) {
            return false;
        }
        LoadingLayout layout = pullingDown ? headerLayout : footerLayout;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float diff = event.getY() - initialY;
                int height = Math.max(0, Math.round((pullingDown ? diff : -diff) / FRICTION));
                int contentSize = layout.getContentSize();
                setLoadingHeight(layout, height);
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
                    stopRefresh(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setLoadingHeight(View layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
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
