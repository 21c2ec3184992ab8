/*
 * Defines what a dance-circle feed presenter offers its view: loading by keyword, refreshing, the
 * current item list, listener registration, and the user's id, nickname and avatar.
 */
package com.dralevo.squaredance.api;

import com.dralevo.squaredance.entity.DanceCircleItem;

import java.util.List;

public interface DanceCircleContract {
    /**
     * 加载
     */
    void loadItems(String keyword);

    List<DanceCircleItem> getItems();

    /**
     * 刷新
     */
    void refresh();

    void setLoadListener(DanceCircleSource.LoadCallback listener);

    void setItemListener(DanceCircleSource.ItemChangeListener listener);

    String getUserId();

    String getNickname();

    String getAvatar();
}
