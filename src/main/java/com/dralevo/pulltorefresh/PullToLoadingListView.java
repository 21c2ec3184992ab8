package com.dralevo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉加载更早内容的列表，可取得头部加载视图（没有更多内容时由调用方隐藏）
 */
public class PullToLoadingListView extends PullToRefreshListView {

    public PullToLoadingListView(Context context) {
        super(context);
    }

    public PullToLoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadView() {
        return getHeaderLayout();
    }
}
