// Stand-in for advrecyclerview's ExpandableRecyclerViewWrapperAdapter (not served by a registry):
// the flat adapter RecyclerViewExpandableItemManager.createWrappedAdapter returns; written for
// this app.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

@SuppressWarnings({"rawtypes", "unchecked"})
class ExpandableRecyclerViewWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Set on the view types of group rows, so onCreateViewHolder can tell them from child rows. */
    private static final int VIEW_TYPE_FLAG_IS_GROUP = 0x80000000;

    private final RecyclerViewExpandableItemManager manager;
    private final RecyclerView.Adapter wrapped;
    private final ExpandableItemAdapter expandableAdapter;

    ExpandableRecyclerViewWrapperAdapter(RecyclerViewExpandableItemManager manager, RecyclerView.Adapter adapter) {
        this.manager = manager;
        this.wrapped = adapter;
        this.expandableAdapter = (ExpandableItemAdapter) adapter;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    private int visibleChildCount(int group) {
        return manager.isGroupExpanded(group) ? expandableAdapter.getChildCount(group) : 0;
    }

    long getExpandablePosition(int flatPosition) {
        int groups = expandableAdapter.getGroupCount();
        int pos = 0;
        for (int g = 0; g < groups; g++) {
            if (pos == flatPosition) {
                return RecyclerViewExpandableItemManager.packPosition(g, RecyclerView.NO_POSITION);
            }
            pos++;
            int children = visibleChildCount(g);
            if (flatPosition < pos + children) {
                return RecyclerViewExpandableItemManager.packPosition(g, flatPosition - pos);
            }
            pos += children;
        }
        return RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION;
    }

    int getFlatPosition(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= expandableAdapter.getGroupCount()) {
            return RecyclerView.NO_POSITION;
        }
        int pos = 0;
        for (int g = 0; g < groupPosition; g++) {
            pos += 1 + visibleChildCount(g);
        }
        return pos;
    }

    boolean canExpandOrCollapse(RecyclerView.ViewHolder holder, int group, int x, int y, boolean expand) {
        return expandableAdapter.onCheckCanExpandOrCollapseGroup(holder, group, x, y, expand);
    }

    @Override
    public int getItemCount() {
        int groups = expandableAdapter.getGroupCount();
        int count = groups;
        for (int g = 0; g < groups; g++) {
            count += visibleChildCount(g);
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        long packed = getExpandablePosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        long groupId = expandableAdapter.getGroupId(group);
        if (child == RecyclerView.NO_POSITION) {
            return (groupId << 32) | 0xffffffffL;
        }
        return (groupId << 32) | (expandableAdapter.getChildId(group, child) & 0x7fffffffL);
    }

    @Override
    public int getItemViewType(int position) {
        long packed = getExpandablePosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        if (child == RecyclerView.NO_POSITION) {
            return expandableAdapter.getGroupItemViewType(group) | VIEW_TYPE_FLAG_IS_GROUP;
        }
        return expandableAdapter.getChildItemViewType(group, child) & ~VIEW_TYPE_FLAG_IS_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((viewType & VIEW_TYPE_FLAG_IS_GROUP) != 0) {
            return expandableAdapter.onCreateGroupViewHolder(parent, viewType & ~VIEW_TYPE_FLAG_IS_GROUP);
        }
        return expandableAdapter.onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        long packed = getExpandablePosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        int viewType = holder.getItemViewType() & ~VIEW_TYPE_FLAG_IS_GROUP;
        // Rows are bound with no expand-state flags. The library's wrapper sets those flags before
        // binding on holders that implement its ExpandableItemViewHolder, so a group row there can
        // read from its holder whether it is expanded; here it cannot.
        if (child == RecyclerView.NO_POSITION) {
            expandableAdapter.onBindGroupViewHolder(holder, group, viewType);
        } else {
            expandableAdapter.onBindChildViewHolder(holder, group, child, viewType);
        }
    }
}
