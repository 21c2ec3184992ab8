/*
 * Hosts a ListView whose rows come from HeaderWrapperAdapter. That adapter wraps each item of the
 * caller's adapter and puts the group header above the first item of each group. On every scroll,
 * updateStickyHeader asks the caller's adapter for the header of the first visible data item and
 * shows it as an overlay child added after the list, so it draws on top. The overlay view is
 * passed back as convertView: an adapter that reuses it keeps a single overlay, and a different
 * view replaces it.
 */
package com.dralevo.view.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Grouped list with sticky headers: each group's first item has the header above it; the current group's header stays at the top
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView listView;
    private StickyHeaderAdapter adapter;
    private HeaderWrapperAdapter wrapperAdapter;
    /**
     * Overlay header drawn over the list; null until a first visible data item is known, and
     * hidden when there is none.
     */
    private View stickyHeader;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader(firstVisibleItem);
            }
        });
    }

    public void setAdapter(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        if (wrapperAdapter != null) {
            // Unregisters the old wrapper from its delegate, so changes to a replaced adapter no
            // longer reach the list.
            wrapperAdapter.release();
        }
        wrapperAdapter = adapter == null ? null : new HeaderWrapperAdapter(adapter);
        listView.setAdapter(wrapperAdapter);
        // Refreshes the overlay at once instead of waiting for a scroll callback.
        updateStickyHeader(listView.getFirstVisiblePosition());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    /**
     * Jumps to data item position (not counting list headers)
     */
    public void setSelection(int position) {
        // Example: with one list header, data item 3 is list row 4.
        listView.setSelection(position + listView.getHeaderViewsCount());
    }

    /**
     * Jumps to list row position (counting list headers)
     */
    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    private void updateStickyHeader(int firstVisibleItem) {
        // List headers come before the data rows, so the first data item is row
        // getHeaderViewsCount(). A header row, or a position past the data, hides the overlay.
        int position = firstVisibleItem - listView.getHeaderViewsCount();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(View.GONE);
            }
            return;
        }
        View header = adapter.getHeaderView(position, stickyHeader, this);
        if (header != stickyHeader) {
            if (stickyHeader != null) {
                removeView(stickyHeader);
            }
            stickyHeader = header;
            // Added after listView, so the FrameLayout draws it above the list at the top.
            addView(stickyHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        stickyHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps each item: the first item of a group gets the group header above it
     */
    private static class WrapperView extends LinearLayout {
        View header;
        View item;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void update(View newHeader, boolean showHeader, View newItem) {
            // Everything is removed first, since a recycled wrapper may still hold the views of
            // another position.
            removeAllViews();
            header = newHeader;
            item = newItem;
            // A header that is not shown is still kept in the field, so it can be handed back as
            // convertView later.
            if (showHeader && header != null) {
                addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The item keeps its own fixed height if it has one; otherwise it wraps its content.
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null && lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static class HeaderWrapperAdapter extends BaseAdapter {
        private final StickyHeaderAdapter delegate;
        private final android.database.DataSetObserver observer = new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                // Forwards the delegate's change notices, so the ListView, which observes the
                // wrapper, refreshes.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderWrapperAdapter(StickyHeaderAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
        }

        void release() {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Anything other than a WrapperView, including null, gets a new wrapper. The wrapper's
            // old item and header are offered back to the delegate for reuse.
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(parent.getContext());
            View item = delegate.getView(position, wrapper.item, wrapper);
            // A header shows at position 0 and wherever the header id differs from the previous
            // item's; for example, ids 5, 5, 7 put headers above items 0 and 2.
            boolean showHeader = position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
            // Without a header, the old header view stays in the wrapper for reuse and the
            // delegate is not asked for one.
            View header = showHeader ? delegate.getHeaderView(position, wrapper.header, wrapper) : wrapper.header;
            wrapper.update(header, showHeader, item);
            return wrapper;
        }
    }
}
