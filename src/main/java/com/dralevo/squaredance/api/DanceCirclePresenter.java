/*
 * Holds the dance-circle feed list, headed by a "MSG_CIRCLE_HEAD" item, and keeps it in step with
 * the group API. On creation it shows cached circles and then refreshes. Each server page is
 * requested ten at a time and prepared on a background thread. It then either replaces the list
 * (refresh) or is appended (load), and a "MSG_CIRCLE_MORE" item is kept at the end while full
 * pages arrive. The refreshing flag carries the request kind from refresh to onSuccess, and the
 * listeners are told after the list changes.
 */
package com.dralevo.squaredance.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.view.faceview.FaceUtils;

import java.util.ArrayList;
import java.util.List;

public class DanceCirclePresenter implements DanceCircleContract, ResultCallback {
    /**
     * Index 0 is the header item, server items follow, and a trailing more item may close the
     * list. Views get this same list object from getItems.
     */
    private List<DanceCircleItem> items = new ArrayList<>();
    private DanceCircleSource.LoadCallback loadListener;
    private DanceCircleSource.ItemChangeListener itemListener;
    /**
     * True from refresh until its response or failure is handled. Any response handled while it is
     * set replaces the list instead of extending it.
     */
    private boolean refreshing;

    @Override
    public List<DanceCircleItem> getItems() {
        return items;
    }

    @Override
    public String getUserId() {
        return UserPrefs.getInstance().getUserInfo().getUserId();
    }

    @Override
    public String getNickname() {
        return UserPrefs.getInstance().getUserInfo().getNickName();
    }

    @Override
    public String getAvatar() {
        return UserPrefs.getInstance().getUserInfo().getAvatarAddress();
    }

    /**
     * The cache is read in the background. Cached items are appended after the header on the main
     * thread, and then the first refresh is sent.
     */
    public DanceCirclePresenter() {
        addHeaderItem();
        new AsyncTask<Void, Void, List<DanceCircleItem>>() {

            @Override
            protected List<DanceCircleItem> doInBackground(Void... params) {
                return DanceCircleCache.getInstance().getCircles();
            }

            @Override
            protected void onPostExecute(List<DanceCircleItem> danceCircleItems) {
                super.onPostExecute(danceCircleItems);
                if (danceCircleItems != null && danceCircleItems.size() > 0) {
                    items.addAll(danceCircleItems);
                }
                if (itemListener != null) {
                    loadListener.onRefreshed();
                }
                refresh();
            }
        }.execute();
    }

    @Override
    public void loadItems(String keyword) {
        // A keyword search loads ten items and appends them, unless a refresh is pending.
        ApiManager.getInstance().getGroupApi().getDanceCircleList(this, 10, keyword);
    }

    @Override
    public void refresh() {
        refreshing = true;
        // Same request with no keyword; setting refreshing first makes onSuccess clear the list.
        ApiManager.getInstance().getGroupApi().getDanceCircleList(this, 10, null);
    }

    /**
     * Puts a header at index 0 unless the first item already is one, so calling it twice still
     * leaves only one header.
     */
    private void addHeaderItem() {
        if (items.size() > 0) {
            DanceCircleItem first = items.get(0);
            if (first.type == null || !first.type.equals("MSG_CIRCLE_HEAD")) {
                DanceCircleItem head = new DanceCircleItem();
                head.type = "MSG_CIRCLE_HEAD";
                items.add(0, head);
            }
        } else {
            DanceCircleItem head = new DanceCircleItem();
            head.type = "MSG_CIRCLE_HEAD";
            items.add(0, head);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // loadListener must be set before any request fails, because it is called without a null
        // check.
        refreshing = false;
        loadListener.onLoadFailed();
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        DanceCircleEntity entity = (DanceCircleEntity) data;
        // A response that is not a success, or that has no res_data, leaves the list as it is and
        // reports a failed load.
        if (entity.isSuccess() && null != entity.res_data) {
            // Text conversion runs off the main thread; the list itself is changed only in
            // onPostExecute, on the main thread.
            new AsyncTask<DanceCircleEntity, Void, List<DanceCircleItem>>() {

                @Override
                protected List<DanceCircleItem> doInBackground(DanceCircleEntity... params) {
                    final List<DanceCircleItem> list = params[0].res_data.list;

                    return prepareItems(list);
                }

                @Override
                protected void onPostExecute(List<DanceCircleItem> result) {
                    super.onPostExecute(result);
                    // a full page gets a trailing "more" item
                    if (10 <= result.size()) {
                        // When appending, no new more item is added if the list already ends in
                        // one; that existing item is kept at the end below.
                        if (DanceCirclePresenter.this.items.size() > 1 && !refreshing) {
                            DanceCircleItem last = DanceCirclePresenter.this.items.get(DanceCirclePresenter.this.items.size() - 1);
                            if (last.type == null || !last.type.equals("MSG_CIRCLE_MORE")) {
                                DanceCircleItem more = new DanceCircleItem();
                                more.type = "MSG_CIRCLE_MORE";
                                result.add(more);
                            }
                        } else {
                            DanceCircleItem more = new DanceCircleItem();
                            more.type = "MSG_CIRCLE_MORE";
                            result.add(more);
                        }
                    }
                    // A refresh drops every item, cached ones included, and rebuilds the header,
                    // so the new page lands at index 1.
                    if (refreshing) {
                        DanceCirclePresenter.this.items.clear();
                        addHeaderItem();
                    }
                    // Worked case: [head, ten items, more] has size 12. Adding a full page keeps
                    // the old more item and inserts the page at 11, giving [head, twenty items,
                    // more]. With three new items instead, the more item at 11 is removed,
                    // onItemRemoved(11, 1) fires, and the three items go in at 11.
                    int positionStart = DanceCirclePresenter.this.items.size();
                    if (positionStart > 1) {
                        int pos = positionStart - 1;
                        DanceCircleItem last = DanceCirclePresenter.this.items.get(pos);
                        if (last.type != null && last.type.equals("MSG_CIRCLE_MORE")) {
                            if (result.size() < 10) {
                                DanceCirclePresenter.this.items.remove(pos);
                                if (itemListener != null) {
                                    itemListener.onItemRemoved(pos, 1);
                                }
                            }
                            positionStart--;
                        }
                    }
                    DanceCirclePresenter.this.items.addAll(positionStart, result);

                    // Nothing is reported unless an item listener is set. A refresh is then
                    // reported as a whole through loadListener, and an append as one inserted
                    // range.
                    if (itemListener != null) {
                        if (refreshing) {
                            loadListener.onRefreshed();
                        } else {
                            itemListener.onItemInserted(positionStart, result.size());
                        }
                    }
                    refreshing = false;
                }
            }.execute(entity);
        } else {
            onFailure(code, message);
        }
    }

    @Override
    public void setItemListener(DanceCircleSource.ItemChangeListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void setLoadListener(DanceCircleSource.LoadCallback listener) {
        this.loadListener = listener;
    }

    /**
     * Synchronized so that two background tasks never prepare lists at once. It fills faceContent
     * for each item and comment from its content, and replaces blank nicknames with "匿名". A
     * reply's to_nickname is filled only when it names a to_user_id. The items are changed in
     * place and the same list is returned.
     */
    private synchronized List<DanceCircleItem> prepareItems(List<DanceCircleItem> list) {
        if (list.size() < 10) {

        }

        for (DanceCircleItem item : list) {
            item.faceContent = FaceUtils.replaceTagsWithFaceText(item.content);
            if (item.comm_list != null && item.comm_list.size() > 0) {
                for (CommentItem comment : item.comm_list) {
                    comment.faceContent = FaceUtils.replaceTagsWithFaceText(comment.content);
                    if (TextUtils.isEmpty(comment.nickname)) {
                        comment.nickname = "匿名";
                    }
                    if (!TextUtils.isEmpty(comment.to_user_id) && TextUtils.isEmpty(comment.to_nickname)) {
                        comment.to_nickname = "匿名";
                    }
                }
            }

            if (item.like_list != null && item.like_list.size() > 0) {
                for (LikeItem like_item : item.like_list) {
                    if (TextUtils.isEmpty(like_item.nickname)) {
                        like_item.nickname = "匿名";
                    }
                }
            }
        }
        return list;
    }
}
