/*
 * Builds and keeps the list behind one user's circle feed, fetching pages of ten entries through
 * the group API with this object as the result callback. refresh() and loadItems() start requests.
 * onSuccess() hands each parsed page to an AsyncTask that prepares display text and placeholder
 * names off the main thread, then merges the page into the shared items list on the main thread.
 * Besides feed entries, the list can hold marker items told apart by type: a head at index 0, a
 * no-data item after it on refresh, and a load-more footer at the end while the last page was
 * full. setLoadListener() must be called before any answer arrives, because failures and completed
 * refreshes are reported through it without a null check.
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

public class DanceCirclePresenter2 implements DanceCircleContract, ResultCallback {

    /**
     * Used both as the id whose feed is requested and as the user id compared with UserPrefs when
     * deciding whether a refresh shows the no-data item.
     */
    private String circleId;
    /**
     * Nickname and avatar start from the constructor and are overwritten by every successful
     * answer; the background task does that write.
     */
    private String nickname;
    private String avatar;
    /**
     * The live list returned by getItems(); merges change it in place and report positions through
     * listener, so an adapter holding it stays in step.
     */
    private List<DanceCircleItem> items;
    private DanceCircleSource.ItemChangeListener listener;
    private DanceCircleSource.LoadCallback pageView;
    /**
     * When true, ensureHeadItem() adds no head marker, so feed entries start at index 0.
     */
    private boolean headless;
    /**
     * When true, a refresh shows the no-data item only for an empty page, even when circleId
     * matches the UserPrefs user id.
     */
    private boolean ownerOnly;
    /**
     * Set by refresh() and cleared after a non-cached answer is merged or when a request fails.
     * While it is set, the next merge replaces the list instead of appending to it.
     */
    private boolean refreshing;

    /**
     * refresh() runs here, so the first page is requested on construction; headless and ownerOnly
     * are first read when an answer is merged.
     */
    public DanceCirclePresenter2(String circleId, String avatar, String nickname, boolean headless, boolean ownerOnly) {
        this.circleId = circleId;
        this.avatar = avatar;
        this.nickname = nickname;
        items = new ArrayList<>();
        refresh();
        this.headless = headless;
        this.ownerOnly = ownerOnly;
    }

    @Override
    public void loadItems(String locator) {
        // Requests the page after the given locator with a page size of 10; the merge treats a
        // page of 10 or more as full and keeps a load-more footer.
        ApiManager.getInstance().getGroupApi().getUserCircleList(this, circleId, 10, locator);
    }

    @Override
    public void refresh() {
        // Set before the request so that the answer replaces the list instead of appending to it.
        refreshing = true;
        // A null locator asks for the first page.
        ApiManager.getInstance().getGroupApi().getUserCircleList(this, circleId, 10, null);
    }

    @Override
    public List<DanceCircleItem> getItems() {
        return items;
    }

    @Override
    public String getUserId() {
        return circleId;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    // Puts the header item at the top of the list unless the list has no header
    private void ensureHeadItem() {

        // Only index 0 is checked, so repeated calls keep a single head marker at the top.
        if (!headless) {
            if (items.size() > 0) {
                DanceCircleItem item_head = items.get(0);
                if (item_head.type == null || !item_head.type.equals("MSG_CIRCLE_HEAD")) {
                    item_head = new DanceCircleItem();
                    item_head.type = "MSG_CIRCLE_HEAD";
                    items.add(0, item_head);
                }
            } else {
                DanceCircleItem item_head = new DanceCircleItem();
                item_head.type = "MSG_CIRCLE_HEAD";
                items.add(0, item_head);
            }
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // Clearing the flag means the next successful answer appends rather than replacing the
        // list.
        refreshing = false;
        pageView.onLoadFailed();
    }

    @Override
    public void onSuccess(int code, String msg, Object obj) {
        final DanceCircleEntity entity = (DanceCircleEntity) obj;
        // A failed code or a missing res_data goes through onFailure(), so callers see one failure
        // path.
        if(entity.isSuccess() && entity.res_data != null) {

            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return buildItems((DanceCircleEntity[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    List<DanceCircleItem> tmp = (List<DanceCircleItem>) o;
                    mergeItems(tmp);
                }

                // Runs on the background thread: it converts the page through applyItems() and
                // copies the answer's avatar and nickname into this presenter.
                protected List<DanceCircleItem> buildItems(DanceCircleEntity... danceCircleEntities) {

                    DanceCircleEntity.OverView overView = danceCircleEntities[0].res_data;
                    List<DanceCircleItem> tmp = overView.list;
                    tmp = applyItems(tmp);
                    avatar = overView.avatar;
                    nickname = overView.nickname;

                    return tmp;
                }

                protected void mergeItems(List<DanceCircleItem> tmp) {
                    super.onPostExecute(tmp);
                    // A page of 10 or more entries means more may follow, so a load-more footer is
                    // added to the new entries unless the current list already ends with one that
                    // can be reused. During a refresh, or when the list holds at most one item,
                    // the footer is always added.
                    if (10 <= tmp.size()) {
                        if (items.size() > 1 && !refreshing) {
                            int index = items.size() - 1;
                            DanceCircleItem item = items.get(index);
                            if (item.type == null || !item.type.equals("MSG_CIRCLE_MORE")) {
                                item = new DanceCircleItem();
                                item.type = "MSG_CIRCLE_MORE";
                                tmp.add(item);
                            }

                        } else {
                            DanceCircleItem item = new DanceCircleItem();
                            item.type = "MSG_CIRCLE_MORE";
                            tmp.add(item);
                        }
                    }
                    // On refresh the old list is dropped and rebuilt: first the head marker
                    // (unless headless), then the no-data item when the page is empty, or when
                    // ownerOnly is false and the UserPrefs user id equals circleId.
                    if (refreshing) {
                        items.clear();
                        ensureHeadItem();
                        if ((!ownerOnly && UserPrefs.getInstance().getUserInfo().getUserId().equals(circleId)) || tmp.size() == 0) {
                            DanceCircleItem item = new DanceCircleItem();
                            item.type = "MSG_CIRCLE_ONE";
                            items.add(item);
                        }
                    }

                    // Example: the list is [head, a1..a10, more], size 12. A page of 10 keeps the
                    // footer and is inserted at 11, giving [head, a1..a10, b1..b10, more] and
                    // onItemInserted(11, 10). A page of 4 removes the footer with
                    // onItemRemoved(11, 1) and is also inserted at 11, leaving no footer.
                    int size = items.size();
                    if (size > 1) {
                        int pos = size - 1;
                        DanceCircleItem item = items.get(pos);
                        if (item.type != null && item.type.equals("MSG_CIRCLE_MORE")) {
                            if (tmp.size() < 10) {
                                items.remove(pos);
                                if (listener != null) {
                                    listener.onItemRemoved(pos, 1);
                                }
                            }
                            // Decremented whether or not the footer was removed: if it was removed
                            // the list shrank by one, and if it was kept the new entries go in
                            // front of it.
                            size--;
                        }
                    }
                    items.addAll(size, tmp);

                    // A refresh is announced as a whole through pageView. A page load reports the
                    // inserted range, and the count includes any newly added footer. Nothing is
                    // announced while no item listener is set.
                    if (listener != null) {
                        if (refreshing) {
                            pageView.onRefreshed();
                        } else {
                            listener.onItemInserted(size, tmp.size());
                        }

                    }

                    // An answer served from cache leaves refreshing set, so the answer that
                    // follows it also replaces the list instead of appending.
                    if (!entity.useLastCache) {
                        refreshing = false;
                    }

                }
            }.execute(new DanceCircleEntity[]{entity});

        } else {
            onFailure(code, msg);
        }
    }

    @Override
    public void setItemListener(DanceCircleSource.ItemChangeListener itemListener) {
        listener = itemListener;
    }

    @Override
    public void setLoadListener(DanceCircleSource.LoadCallback loadListener) {
        pageView = loadListener;
    }

    /**
     * Works on the page list passed in, which shadows the items field. It changes each entry in
     * place and returns the same list: faceContent gets the content with face tags replaced, for
     * entries and for their comments, and empty nicknames on comments and likes get a fixed
     * placeholder.
     */
    private synchronized List<DanceCircleItem> applyItems(List<DanceCircleItem> items) {

        if (items.size() < 10) {

        }

        for (DanceCircleItem item : items) {

            item.faceContent = FaceUtils.replaceTagsWithFaceText(item.content);

            if (item.comm_list != null && item.comm_list.size() > 0) {

                List<CommentItem> comment_list = item.comm_list;
                for (CommentItem cmt : comment_list) {
                    cmt.faceContent = FaceUtils.replaceTagsWithFaceText(cmt.content);
                    if (TextUtils.isEmpty(cmt.nickname)) {
                        cmt.nickname = "匿名";
                    }

                    // A reply target name is filled in only when the comment has a to_user_id, so
                    // plain comments keep a null or empty to_nickname.
                    if (!TextUtils.isEmpty(cmt.to_user_id)) {
                        if (TextUtils.isEmpty(cmt.to_nickname)) {
                            cmt.to_nickname = "匿名";
                        }
                    }

                }
            }

            if (item.like_list != null && item.like_list.size() > 0) {
                List<LikeItem> like_list = item.like_list;
                for (LikeItem like : like_list) {
                    if (TextUtils.isEmpty(like.nickname)) {
                        like.nickname = "匿名";
                    }
                }
            }

        }

        return items;
    }

}
