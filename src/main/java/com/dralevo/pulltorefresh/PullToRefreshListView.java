/*
 * Supplies a ListView as the content for the pull container. It reports whether the list is
 * scrolled fully to its first or last row, which is the condition the base class checks before
 * starting a pull. An empty, non-selectable header view is added first, so adapter rows start at
 * position 1 in click callbacks. The adapter, click and scroll setters pass straight through to
 * the inner ListView.
 */
package com.dralevo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh / pull-up-to-load
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Gives the inner list the platform list id, so code that looks up android.R.id.list finds
        // it.
        listView.setId(android.R.id.list);
        // As in the original library, a header sits at the top of the list, so item click positions start at 1 (callers subtract 1)
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // A list with no items or no laid-out children counts as being at both ends, so an empty
        // list can be pulled in either direction.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // At the top only when the first position (the empty header frame) is showing and its top
        // has not scrolled above the list's top padding.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        // At the bottom only when the last adapter position is visible and its bottom edge sits
        // within the list height minus the bottom padding.
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
