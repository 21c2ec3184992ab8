/*
 * Shows one user's circle posts in a vertical list, pages them from the server by cursor, and
 * keeps the list in step with events posted elsewhere in the app. bindUserData sets the user,
 * attaches the adapter and requests the first page. Scrolling to the last row requests the next
 * page, using the id of the last loaded post as the cursor. Both kinds of response land in
 * onSuccess, which replaces or extends circleItems depending on the refreshing and loadingMore
 * flags. EventBus events edit posts, likes and comments in place and redraw the adapter. The host
 * calls onStart or onResume to register for events and onDestroy to unregister.
 */
package com.dralevo.squaredance.circle2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.CircleDetailActivity;
import com.dralevo.squaredance.activity.CircleMessageActivity;
import com.dralevo.squaredance.activity.temp.PersonalInfoActivity;
import com.dralevo.squaredance.adapter.DanceCircleAdapter2;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventCircle;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.CommentItem;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.DjInformationEntity;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.utils.ListUtil;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.MultiImageView;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.photoview.ViewPagerActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * DJ 个人动态列表页
 */
public class DjFriendCirclePage extends BaseListPage implements View.OnClickListener
        , ResultCallback {

    public RecyclerView recyclerView;
    public View divider;

    int statusBarHeight;
    int screenHeight;

    LinearLayoutManager layoutManager;
    public DanceCircleAdapter2 adapter;
    /**
     * Refreshed from the layout manager on every onScrolled call and read when scrolling goes
     * idle, to tell whether the last row is on screen.
     */
    int lastVisiblePosition;
    /**
     * 刷新过程通知
     */
    final String loadingText = "正在加载";
    final String noMoreText = "没有更多数据";
    /**
     * Sent with every request and also used to detect the end of the data: a page shorter than
     * this, such as 5 of 8, sets noMoreData.
     */
    private int pageSize = 8;
    private HashMap<String, String> requestParams = null;
    /**
     * 页面
     */
    private int pageIndex;
    /**
     * 加载状态标志
     */
    private boolean hasData;
    /**
     * refreshing and loadingMore mark which request is in flight, and onSuccess uses them to
     * choose between replacing and appending. onSuccess and onFailure clear both. noMoreData
     * blocks load-more until loadFirstPage resets it.
     */
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * 滚动相关
     */
    private boolean scrolled;
    /**
     * Records whether the previous scroll-state change already asked for more, so a second idle
     * event at the bottom does not start another request.
     */
    private boolean lastRequireLoadMore;
    private ProgressBar progressBar;
    public String lordId;
    public String lordName;
    public String lordPicPath;
    /**
     * Posts loaded so far: the first page plus any appended pages. The last element's dynamic_id
     * is the cursor for the next page. This is null before the first response, and after a refresh
     * whose response has no res_data.
     */
    List<DanceCircleItem> circleItems;

    /**
     * By the time these fields are assigned, the super constructor has already built the views,
     * adapter and listeners, so those hooks ran with lordId still null.
     */
    public DjFriendCirclePage(Context context, String lordId, String lordName, String lordPicPath) {
        super(context);
        this.lordId = lordId;
        this.lordName = lordName;
        this.lordPicPath = lordPicPath;
    }

    @Override
    protected void initViews(RecyclerView recyclerView, LinearLayout emptyLayout, ProgressBar progressBar, View divider) {
        // This runs from the base constructor. With a null context, no view references are kept.
        if (context != null) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            this.recyclerView = recyclerView;
            this.recyclerView.setHasFixedSize(true);
            this.progressBar = progressBar;
            this.divider = divider;
        }

    }

    public void onStart() {
        super.onStart();
        // Registers without checking first, unlike onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(context, R.string.network_unavailable);
        }
        // Guarded because EventBus rejects a second registration of the same subscriber, which
        // happens when onStart has already registered this page.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initAdapter() {
        pageIndex = 1;
        requestParams = new HashMap<>();
        statusBarHeight = ViewUtils.getStatusBarHeight(context);
        screenHeight = ViewUtils.getDisplayMetrics(context).heightPixels;
        adapter = new DanceCircleAdapter2(context);
        // Opens the full-screen viewer at the tapped image. It passes every image URL of that
        // post, each with its query string removed, plus the tapped index.
        adapter.setImageClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                ArrayList<String> imagesList = (ArrayList<String>) ((MultiImageView) parent).getImagesList();
                ArrayList<String> images = new ArrayList();
                for (String image : imagesList) {
                    images.add(ImageUrlUtils.stripQuery(image));
                }
                Intent intent = new Intent(context, ViewPagerActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("paths", images);
                context.startActivity(intent);

            }
        });
    }

    /**
     * The adapter is attached to the RecyclerView here and the first request goes out from here,
     * so this must be called before any paging. Header mode is switched on whatever showHeader
     * says; showHeader only toggles the divider.
     */
    public void bindUserData(DjInformationEntity.DjUserDate data, boolean showHeader) {
        lordId = data.lord_id;
        lordName = data.lord_name;
        lordPicPath = data.lord_pic_path;
        adapter.setHeaderMode(true);
        adapter.setHeaderNickname(lordName);
        adapter.setHeaderAvatar(lordPicPath);
        recyclerView.setAdapter(adapter);
        if (DeviceUtils.isNetworkConnected()) {
            loadFirstPage();
        } else {
            ToastUtils.showShortToast(context, R.string.network_unavailable);
        }
        if (divider != null) {
            if (showHeader) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);

            }
        }
        // Installs the listeners again. setOnScrollListener replaces the earlier scroll listener
        // rather than adding a second one.
        initListeners();


    }

    /**
     * Starts a refresh. Clearing noMoreData re-enables paging, and the null cursor asks for the
     * first page. Because refreshing is set, the reply replaces circleItems in onSuccess.
     */
    private void loadFirstPage() {
        refreshing = true;
        loadingMore = false;
        noMoreData = false;
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getGroupApi().getUserCircleList(this, lordId, pageSize, null);

    }

    @Override
    protected void initListeners() {
        // The position indexes adapter.getDynamicList() directly. A post without a dynamic_id
        // opens nothing.
        adapter.setItemClickListener(new DanceCircleAdapter2.ItemClickListener() {
                                         @Override
                                         public void onItemClick(View view, int position) {
                                             Logger.d("DjFriendCirclePage", "setOnCircleButtonClickListener==" + position);
                                             DanceCircleItem entity = adapter.getDynamicList().get(position);
                                             String dynamic_id = entity.dynamic_id;
                                             if (!StringUtil.isEmpty(dynamic_id)) {
                                                 Intent intent = new Intent(context, CircleDetailActivity.class);
                                                 intent.putExtra("dynamic_id", dynamic_id);
                                                 intent.putExtra("go_type", 1);
                                                 context.startActivity(intent);
                                             }
                                         }
                                     }

        );


        // Works like the item click, but also passes the tapped comment's index as commentPosition
        // to the detail screen.
        adapter.setCommentClickListener(new DanceCircleAdapter2.CommentMenuListener() {
            @Override
            public void onCommentClick(int position, int itemPosition) {
                DanceCircleItem entity = adapter.getDynamicList().get(position);
                String dynamic_id = entity.dynamic_id;
                if (!StringUtil.isEmpty(dynamic_id)) {
                    Intent intent = new Intent(context, CircleDetailActivity.class);
                    intent.putExtra("dynamic_id", dynamic_id);
                    intent.putExtra("go_type", 1);
                    intent.putExtra("commentPosition", itemPosition);
                    context.startActivity(intent);
                }
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrolled = true;
                boolean requireLoadMore = false;
                // Load-more is wanted only once scrolling stops and lastVisiblePosition plus one
                // equals adapter.getItemCount().
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                    requireLoadMore = true;
                }
                // When the previous state change already wanted more, this returns without
                // touching lastRequireLoadMore. Repeated idle events at the bottom therefore
                // trigger at most one request, until a state change that is not at the bottom
                // resets the flag.
                if (lastRequireLoadMore && requireLoadMore) {
                    return;
                }
                Logger.d("DjFriendCirclePage", "scrollStateChanged:" + scrolled + ",requireLoadMore:" + requireLoadMore + ",refreshIng:" + refreshing + ",loadMoreIng:" + loadingMore + ",noMore:" + noMoreData);
                //判断是否滚动到底部
                if (scrolled && requireLoadMore && !(refreshing || loadingMore) && DeviceUtils.isNetworkConnected() && !noMoreData) {
                    loadingMore = true;
                    Logger.d("DjFriendCirclePage", "加载更多");
                    // Uses the dynamic_id of the last loaded post as the cursor. For example, with
                    // 8 posts loaded, post 8's id is sent to ask for the next page of 8.
                    if (circleItems != null && circleItems.size() > 0) {
                        String dynamic_id = circleItems.get(circleItems.size() - 1).dynamic_id;
                        loadPage(dynamic_id);
                    }
                }
                lastRequireLoadMore = requireLoadMore;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    /**
     * Requests the page that follows dynamic_id. The result reaches onSuccess with loadingMore
     * set, so it is appended.
     */
    private void loadPage(String dynamic_id) {
        ApiManager.getInstance().getGroupApi().getUserCircleList(this, lordId, pageSize, dynamic_id);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar frame and the title's right button are handled; any other id falls
        // through.
        switch (v.getId()) {
            case R.id.fl_touxiang:
                context.startActivity(new Intent(context, PersonalInfoActivity.class).putExtra("user_id", lordId));
                break;
            case R.id.btnTitleRight:
                Intent intent = new Intent(context, CircleMessageActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);

                break;
        }
    }

    /**
     * Searches the adapter's list linearly by dynamic_id and returns the first match, or null.
     * dynamic_id must be non-null, because equals is called on it.
     */
    private DanceCircleItem findItem(String dynamic_id) {
        List<DanceCircleItem> tmpList = adapter.getDynamicList();
        DanceCircleItem item = null;
        for (int i = 0; i < tmpList.size(); i++) {
            if (dynamic_id.equals(tmpList.get(i).dynamic_id)) {
                item = tmpList.get(i);
                break;
            }
        }
        return item;
    }

    /**
     * Returns 0 both for a match at the top and for no match. Callers use it only after findItem
     * has found the post.
     */
    private int indexOfItem(String dynamic_id) {
        List<DanceCircleItem> tmpList = adapter.getDynamicList();
        int index = 0;
        for (int i = 0; i < tmpList.size(); i++) {
            if (dynamic_id.equals(tmpList.get(i).dynamic_id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onFailure(int requestCode, String error) {
        progressBar.setVisibility(View.GONE);
        adapter.setEmptyViewVisible(true);
        refreshing = false;
        loadingMore = false;

    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        adapter.setEmptyViewVisible(true);
        // A null payload is handled exactly like a failure.
        if (data == null) {
            onFailure(requestCode, msg);
            return;
        }
        // Only request code 1004 is handled. Any other code leaves refreshing and loadingMore
        // unchanged.
        switch (requestCode) {

            case 1004:
                progressBar.setVisibility(View.GONE);
                DanceCircleEntity entity = (DanceCircleEntity) data;
                if (entity.isSuccess()) {
                    if (entity.res_data != null) {
                        List<DanceCircleItem> list = entity.res_data.list;
                        // The response also carries the user's nickname and avatar. These
                        // overwrite the values passed in and update the header.
                        lordName = entity.res_data.nickname;
                        adapter.setHeaderNickname(lordName);
                        lordPicPath = entity.res_data.avatar;
                        adapter.setHeaderAvatar(lordPicPath);
                        // The avatar is cached under its URL without the query string. When no
                        // local file exists, a download is queued for that URL.
                        if (!TextUtils.isEmpty(lordPicPath)) {
                            File file = DanceFileUtil.getAvatarImage(ImageUrlUtils.stripQuery(lordPicPath));
                            if (!file.exists()) {
                                DownloadManager.addDownloadTask(new DownLoadInfo(ImageUrlUtils.stripQuery(lordPicPath), 2));
                            }
                        }
                        if (list != null && list.size() > 0) {
                            if (list.size() < pageSize) {
                                noMoreData = true;
                            }
                            // Each post and each comment gets faceContent converted from its tags
                            // for display. Missing nicknames are filled with a placeholder, and a
                            // reply target's nickname is filled only when to_user_id is set.
                            for (DanceCircleItem item : list) {
                                item.faceContent = FaceUtils.replaceTagsWithFaceText(item.content);
                                if (item.comm_list != null && item.comm_list.size() > 0) {
                                    for (CommentItem comm : item.comm_list) {
                                        comm.faceContent = FaceUtils.replaceTagsWithFaceText(comm.content);
                                        if (TextUtils.isEmpty(comm.nickname)) comm.nickname = "匿名";
                                        if (!TextUtils.isEmpty(comm.to_user_id) && TextUtils.isEmpty(comm.to_nickname))
                                            comm.to_nickname = "匿名";
                                    }
                                }
                                if (item.like_list != null && item.like_list.size() > 0) {
                                    for (LikeItem like : item.like_list) {
                                        if (TextUtils.isEmpty(like.nickname)) like.nickname = "匿名";
                                    }
                                }
                            }
                            // A refresh replaces the list; a load-more appends to it.
                            if (refreshing) {
                                circleItems = list;
                            } else if (loadingMore) {
                                circleItems.addAll(list);
                            }
                            if (!this.hasData) {
                                this.hasData = true;
                            }
                        } else {
                            // An empty or null page stops paging on load-more; on refresh it
                            // becomes the list as it is.
                            if (refreshing) {
                                circleItems = list;
                            } else if (loadingMore) {
                                noMoreData = true;
                            }
                        }


                    } else {

                        // When res_data is missing, a refresh clears the list to null and a
                        // load-more stops paging.
                        if (refreshing) {
                            circleItems = null;
                        } else if (loadingMore) {
                            noMoreData = true;
                        }

                    }

                }
                // Runs even when isSuccess is false, pushing the current circleItems again. Both
                // flags are then cleared so the next request can start.
                adapter.setDynamicList(circleItems);
                adapter.notifyDataSetChanged();
                refreshing = false;
                loadingMore = false;
                if (noMoreData) {
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onStart or onResume.
        EventBus.getDefault().unregister(this);
        Logger.d("DjFriendCirclePage", "onDestroy");

    }

    /**
     * EventBus delivers this on the main thread, so the adapter can be updated directly. It
     * dispatches on the event's key.
     */
    public void onEventMainThread(EventEntity event) {
        if ("EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE".equals(event.key)) {
            Logger.d("xxx", "EVENT_KEY_CIRCLEDETAIL_DATA_ISCHANGE");
            // The updated post replaces the one with the same dynamic_id at the same index in
            // circleItems, and only that row is redrawn.
            DanceCircleItem item = (DanceCircleItem) event.value;
            int len = circleItems == null ? 0 : circleItems.size();
            for (int i = 0; i < len; i++) {
                if (circleItems.get(i).dynamic_id.equals(item.dynamic_id)) {
                    circleItems.remove(i);
                    circleItems.add(i, item);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        } else if ("AVATAR_DOWNLOADED".equals(event.key)) {
            // Compares the downloaded path with the avatar URL stripped of its query. The file
            // check runs on a new thread, and if the file exists, an AVATAR_FGLASS event carrying
            // the full URL is posted.
            if (!TextUtils.isEmpty(lordPicPath) && ImageUrlUtils.stripQuery(lordPicPath).equals(event.value)) {
                new Thread() {
                    @Override
                    public void run() {
                        if (DanceFileUtil.getAvatarImage(ImageUrlUtils.stripQuery(DjFriendCirclePage.this.lordPicPath)).exists()) {
                            EventEntity event = new EventEntity("AVATAR_FGLASS", DjFriendCirclePage.this.lordPicPath);
                            EventBus.getDefault().post(event);
                        }
                    }
                }.start();
            }
        } else if ("AVATAR_FGLASS".equals(event.key)) {
            if (!TextUtils.isEmpty(lordPicPath) && lordPicPath.equals(event.value)) {

            }
        } else if ("DANCE_CIRCLE_CHANGE".equals(event.key)) {
            // Any circle change reloads the list from the first page.
            loadFirstPage();
        } else if ("DYNAMIC_CIRCLE_DELETE".equals(event.key)) {
            // Removes the post with the given id. Once the list is empty, hasData is cleared.
            if (event.value != null && event.value instanceof String) {
                String dynamic_id = (String) event.value;

                DanceCircleItem item = findItem(dynamic_id);
                if (item != null) {
                    adapter.getDynamicList().remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
            if (adapter.getDynamicList() == null || adapter.getDynamicList().size() == 0) {
                if (hasData) {
                    hasData = false;
                }
            }
        } else if ("LIKE_ADD".equals(event.key)) {
            // Adds a like for the current user, using a fallback nickname if none is stored. The
            // list is then passed to ListUtil.removeRepeat before the redraw.
            String dynamic_id = String.valueOf(event.value);
            DanceCircleItem item = findItem(dynamic_id);
            if (item != null) {
                if (item.like_list == null) {
                    item.like_list = new ArrayList<LikeItem>();
                }
                UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                String nickname = userInfo.getNickName();
                if (TextUtils.isEmpty(nickname)) {
                    nickname = "自已";
                }
                LikeItem like = new LikeItem(userInfo.getUserId(), nickname, userInfo.getAvatarAddress());
                item.like_list.add(like);
                ListUtil.removeRepeat(item.like_list);
                adapter.notifyDataSetChanged();
            }
        } else if ("LIKE_CANCEL".equals(event.key)) {
            // Removes the first like whose user_id equals the current user's. The loop stops right
            // after the removal, so it never reads past the shortened list.
            String dynamic_id = String.valueOf(event.value);
            DanceCircleItem item = findItem(dynamic_id);
            if (item != null && item.like_list != null && item.like_list.size() > 0) {
                int size = item.like_list.size();
                String userId = UserPrefs.getInstance().getUserInfo().getUserId();
                for (int i = 0; i < size; i++) {
                    if (item.like_list.get(i).user_id.equals(userId)) {
                        item.like_list.remove(i);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a comment change to the post named by the event's dynamic id, editing that post's
     * comm_list in place.
     */
    public void onEventMainThread(EventCircle event) {
        Logger.d("DjFriendCirclePage", "onEventMainThread--EventCircle");
        if (event != null) {
            DanceCircleItem item = findItem(event.getM_dynamic_id());
            if (item != null) {
                if (event.isDele) {
                    if (item.comm_list != null && item.comm_list.size() > 0) {
                        // Iterator.remove deletes every comment with a matching comm_id without
                        // raising ConcurrentModificationException.
                        for (Iterator<CommentItem> iterator = item.comm_list.iterator(); iterator.hasNext(); ) {
                            CommentItem c = iterator.next();
                            if (c.comm_id.equals(event.comm_id))
                                iterator.remove();
                        }
                    }
                    adapter.notifyItemChanged(indexOfItem(event.getM_dynamic_id()));
                } else {
                    if (item.comm_list == null) {
                        item.comm_list = new ArrayList<CommentItem>();
                    }


                    // Builds the new comment locally from the current user's profile and the
                    // event's reply data. Its face tags are converted, its date is the current
                    // time, and it is appended to the end of the list.
                    UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                    String userId = userInfo.getUserId();
                    String nickname = userInfo.getNickName();
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = "自己";
                    }
                    CommentItem comment = new CommentItem(event.comm_id, userId, userInfo.getMUserId(), nickname,
                            event.getToUserid(), event.getToNickName(), event.getReplyText(),
                            FaceUtils.replaceTagsWithFaceText(event.getReplyText()), null,
                            DateUtil.getDate(System.currentTimeMillis())
                    );
                    item.comm_list.add(comment);

                    adapter.notifyItemChanged(indexOfItem(event.getM_dynamic_id()));
                }
            }
        }
    }
}
