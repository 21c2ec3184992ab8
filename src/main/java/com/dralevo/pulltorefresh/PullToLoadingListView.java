package com.dralevo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * List that loads earlier content on pull-down; gives access to the header loading view (the caller hides it when there is no more content)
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
