/*
 * Adapts a DanceCircleContract to the DanceCircleSource interface for an expandable list whose
 * groups are circle posts and whose children are each post's comments. Most calls are forwarded
 * straight to the contract, while item lookups go to the list reference the contract returned at
 * construction. refresh counts unread messages asynchronously through CircleMessageDao. When there
 * are any, it then loads the first unread one. In both cases it ends by asking the item manager to
 * redraw group 0.
 */
package com.dralevo.squaredance.api;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.dralevo.squaredance.bean.CircleMessage;
import com.dralevo.squaredance.db.CircleMessageDao;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.listener.LongCallback;
import com.dralevo.squaredance.listener.ValueCallback;

import java.util.List;

/**
 * 圈子评论数据源
 */
public class CircleCommentData extends DanceCircleSource {

    private RecyclerViewExpandableItemManager adapter;
    private DanceCircleContract view;
    private CircleMessage message;
    /**
     * Captured once from view.getItems() in the constructor and never re-read, so lookups and
     * removals all work on that one list object.
     */
    private List<DanceCircleItem> circles;
    /**
     * Stays 0 until the unread-count callback of refresh has fired.
     */
    private int unreadCount;

    public CircleCommentData(RecyclerViewExpandableItemManager adapter, DanceCircleContract view) {
        this.adapter = adapter;
        this.view = view;
        this.circles = view.getItems();
    }

    @Override
    public DanceCircleContract getPresenter() {
        return view;
    }

    @Override
    public void setKeyword(String keyword) {
        view.loadItems(keyword);
    }

    @Override
    public String getKeyword() {
        // Null until refresh has loaded a first unread message.
        return message != null ? message.avatar : null;
    }

    @Override
    public void loadMore() {
        view.refresh();
    }

    @Override
    public void refresh() {
        CircleMessageDao.countUnread(new LongCallback() {
            @Override
            public void onLongValue(long value) {
                unreadCount = (int) value;
                // The first unread message is fetched only when the count is positive, and group 0
                // is redrawn inside that second callback so it sees the new message. With no
                // unread messages, the previous message value is kept.
                if (unreadCount > 0) {
                    CircleMessageDao.loadFirstUnread(new ValueCallback<CircleMessage>() {
                        @Override
                        public void onValue(CircleMessage value) {
                            message = value;
                            adapter.notifyGroupItemChanged(0);
                        }
                    });
                } else {
                    adapter.notifyGroupItemChanged(0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports the unread count, not the number of posts; getTotalCount gives the post count.
        return unreadCount;
    }

    @Override
    public int getTotalCount() {
        return circles.size();
    }

    @Override
    public List<DanceCircleItem> getItems() {
        return circles;
    }

    @Override
    public int getCommentCount(int groupPosition) {
        // A position at or past the end, or a post whose comm_list is null, yields 0 children. For
        // example, with 3 posts, position 3 gives 0.
        return groupPosition < circles.size() && circles.get(groupPosition).comm_list != null ? circles.get(groupPosition).comm_list.size() : 0;
    }

    @Override
    public DanceCircleItem getItem(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getTotalCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        return circles.get(groupPosition);
    }

    @Override
    public CommentItem getComment(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getTotalCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        List<CommentItem> commItemList = circles.get(groupPosition).comm_list;

        if (childPosition < 0 || childPosition >= commItemList.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }
        return commItemList.get(childPosition);
    }

    @Override
    public void removeItem(int groupPosition) {
        // Later groups shift down by one position; the item manager is not notified here.
        circles.remove(groupPosition);
    }

    @Override
    public void setItemListener(ItemChangeListener listener) {
        view.setItemListener(listener);
    }

    @Override
    public void setLoadListener(LoadCallback callback) {
        view.setLoadListener(callback);
    }
}
