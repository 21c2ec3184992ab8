// Stand-in for advrecyclerview's RecyclerViewExpandableItemManager (not served by a registry):
// wraps an ExpandableItemAdapter into a flat RecyclerView adapter (group rows followed by the
// child rows of expanded groups), keeps each group's expanded state, toggles a group on a tap
// when the adapter allows it, and maps flat positions to packed (group, child) positions;
// written for this app, called members only.
package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewExpandableItemManager {

    public static final long NO_EXPANDABLE_POSITION = -1L;

    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition, boolean fromUser);
    }

    public interface OnGroupCollapseListener {
        void onGroupCollapse(int groupPosition, boolean fromUser);
    }

    private ExpandableRecyclerViewWrapperAdapter wrapperAdapter;
    private RecyclerView recyclerView;
    private OnGroupExpandListener expandListener;
    private OnGroupCollapseListener collapseListener;
    private boolean defaultExpanded;
    /** Expanded state per group position; groups beyond the list use the default. */
    private final List<Boolean> expanded = new ArrayList<Boolean>();

    /**
     * The saved state is ignored in this stub, so every group starts in the default expanded
     * state; the library's manager restores each group's expanded state from the saved state.
     */
    public RecyclerViewExpandableItemManager(Parcelable savedState) {
    }

    public static int getPackedPositionGroup(long packedPosition) {
        return (int) (packedPosition & 0xffffffffL);
    }

    public static int getPackedPositionChild(long packedPosition) {
        return (int) (packedPosition >>> 32);
    }

    static long packPosition(int groupPosition, int childPosition) {
        return ((long) childPosition << 32) | (groupPosition & 0xffffffffL);
    }

    public void setDefaultGroupsExpandedState(boolean expanded) {
        this.defaultExpanded = expanded;
    }

    public void setOnGroupExpandListener(OnGroupExpandListener listener) {
        this.expandListener = listener;
    }

    public void setOnGroupCollapseListener(OnGroupCollapseListener listener) {
        this.collapseListener = listener;
    }

    @SuppressWarnings("unchecked")
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        wrapperAdapter = new ExpandableRecyclerViewWrapperAdapter(this, adapter);
        return wrapperAdapter;
    }

    public void attachRecyclerView(RecyclerView rv) {
        recyclerView = rv;
        final int touchSlop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
        rv.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float downX, downY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        downY = e.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(e.getX() - downX) < touchSlop && Math.abs(e.getY() - downY) < touchSlop) {
                            handleTap(rv, e);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void handleTap(RecyclerView rv, MotionEvent e) {
        if (wrapperAdapter == null) {
            return;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
        int flat = holder.getAdapterPosition();
        if (flat == RecyclerView.NO_POSITION) {
            return;
        }
        long packed = getExpandablePosition(flat);
        if (getPackedPositionChild(packed) != RecyclerView.NO_POSITION) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        boolean expand = !isGroupExpanded(group);
        int x = (int) (e.getX() - child.getLeft());
        int y = (int) (e.getY() - child.getTop());
        if (wrapperAdapter.canExpandOrCollapse(holder, group, x, y, expand)) {
            if (expand) {
                expandGroup(group);
            } else {
                collapseGroup(group);
            }
            if (expand && expandListener != null) {
                expandListener.onGroupExpand(group, true);
            } else if (!expand && collapseListener != null) {
                collapseListener.onGroupCollapse(group, true);
            }
        }
    }

    public boolean isGroupExpanded(int groupPosition) {
        return groupPosition < expanded.size() ? expanded.get(groupPosition) : defaultExpanded;
    }

    private void setExpanded(int groupPosition, boolean value) {
        while (expanded.size() <= groupPosition) {
            expanded.add(defaultExpanded);
        }
        expanded.set(groupPosition, value);
    }

    public boolean expandGroup(int groupPosition) {
        if (isGroupExpanded(groupPosition)) {
            return false;
        }
        setExpanded(groupPosition, true);
        notifyChanged();
        return true;
    }

    public boolean collapseGroup(int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        setExpanded(groupPosition, false);
        notifyChanged();
        return true;
    }

    /** Maps a flat adapter position to a packed (group, child) position; the child is -1 for a group row. */
    public long getExpandablePosition(int flatPosition) {
        if (wrapperAdapter == null) {
            return NO_EXPANDABLE_POSITION;
        }
        return wrapperAdapter.getExpandablePosition(flatPosition);
    }

    public void notifyGroupItemChanged(int groupPosition) {
        if (wrapperAdapter == null) {
            return;
        }
        int flat = wrapperAdapter.getFlatPosition(groupPosition);
        if (flat >= 0) {
            wrapperAdapter.notifyItemChanged(flat);
        } else {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void notifyGroupItemsRangeInserted(int groupPositionStart, int itemCount) {
        for (int i = 0; i < itemCount && groupPositionStart <= expanded.size(); i++) {
            expanded.add(groupPositionStart, defaultExpanded);
        }
        notifyChanged();
    }

    public void notifyGroupItemsRangeRemoved(int groupPositionStart, int itemCount) {
        for (int i = 0; i < itemCount && groupPositionStart < expanded.size(); i++) {
            expanded.remove(groupPositionStart);
        }
        notifyChanged();
    }

    /**
     * This stub refreshes the whole list on every expand, collapse, insert or remove, so rows
     * change without item animations; the library notifies only the child or group range that was
     * added or removed.
     */
    private void notifyChanged() {
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }
}
