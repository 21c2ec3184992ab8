/*
 * Abstract view of a paged dance-circle feed: item access and removal by position, keyword search,
 * refresh and load-more, total count, and comment access by item position and index. LoadCallback
 * reports outcomes for the whole list, while ItemChangeListener reports ranges of inserted or
 * removed items, which the presenter fires after it has changed its list.
 */
package com.dralevo.squaredance.api;

import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleItem;

import java.util.List;

public abstract class DanceCircleSource {
    public abstract DanceCircleItem getItem(int position);

    public abstract int getItemCount();

    public abstract void removeItem(int position);

    public abstract void refresh();

    public abstract void setKeyword(String keyword);

    public abstract String getKeyword();

    public abstract List<DanceCircleItem> getItems();

    public abstract void loadMore();

    public abstract int getTotalCount();

    public interface LoadCallback {
        void onRefreshed();

        void onLoadFailed();
    }

    /**
     * positionStart is an index into the presenter's list, where the header takes index 0.
     */
    public interface ItemChangeListener {
        void onItemInserted(int positionStart, int itemCount);

        void onItemRemoved(int positionStart, int itemCount);
    }

    public abstract DanceCircleContract getPresenter();

    public abstract void setLoadListener(LoadCallback listener);

    public abstract void setItemListener(ItemChangeListener listener);

    public abstract CommentItem getComment(int position, int index);

    public abstract int getCommentCount(int position);
}
