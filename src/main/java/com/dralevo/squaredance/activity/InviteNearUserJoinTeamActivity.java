/*
 * Lists nearby users for the team given by the "team_id" extra, so they can be invited one at a
 * time through the adapter or all at once. On start, the shared location helper is restarted and
 * message 1 polls it until a fix arrives. onLocationSelected then stores the coordinates, requests
 * the first page and turns on pull-to-refresh. Pages of 15 come back through onSuccess, where the
 * refreshing and loadingMore flags decide whether the list is replaced or extended. markInvited
 * sets each user's group_status from the static sets kept by InviteTeamMemberActivity, and invites
 * sent from here are written back into those sets.
 */
package com.dralevo.squaredance.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.pulltorefresh.PullToRefreshBase;
import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.NearUserInviteAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.NearUserListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.task.TimeSliceQueue;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class InviteNearUserJoinTeamActivity extends BaseActivity implements Handler.Callback, LocationCallback {
    ToolBarView toolbar;
    PullToRefreshListView listView;
    NearUserInviteAdapter adapter;
    LinearLayout emptyView;//未找到相关附近用户
    ProgressBar progressBar;//loading
    TextView tvEmptyDesc;
    TextView tvRetry;
    ImageView ivEmpty;
    /**
     * Index of the last 15-item page merged into nearUsers. A refresh sets it to 0, each non-empty
     * load-more reply increments it, and loadMore uses it to pick the next range.
     */
    int pageIndex;
    List<NearUserListEntity.NearUserItem> nearUsers;

    /**
     * Set by the first scroll-state change and never cleared, so onScroll calls made during
     * layout, before the user touches the list, cannot start a load.
     */
    private boolean scrolling;
    /**
     * Remembers whether the previous onScroll already saw the bottom, so a load starts only when
     * the list first reaches the bottom and not on every callback while it stays there.
     */
    private boolean requireLoadMore;
    /**
     * Both request kinds use the same requestCode, so onSuccess reads these flags to tell a
     * refresh reply from a load-more reply; any reply or failure clears both.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private boolean refreshPending;
    /**
     * Set when a page holds fewer than 15 items or a load-more returns nothing; it blocks further
     * loads until refresh clears it.
     */
    private boolean noMore;
    /**
     * Both stay 0 until a location fix arrives; handleMessage treats a longitude of 0 as still
     * waiting.
     */
    private double latitude;
    private double longitude;
    private LocationHelper locationService;
    private final int requestCode = 1000;
    String teamId;
    public LocationReceiver locationHolder = new LocationReceiver();
    Button inviteAllButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pull_listview);
        toolbar = (ToolBarView) findView(R.id.toolbar);
        emptyView = (LinearLayout) findView(R.id.empty_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        tvEmptyDesc = (TextView) findView(R.id.tv_empty_desc);
        tvRetry = (TextView) findView(R.id.tv_retry);
        ivEmpty = (ImageView) findView(R.id.iv_empty);
        listView = (PullToRefreshListView) findView(R.id.listview);
    }

    @Override
    protected void initData() {
        teamId = getIntent().getStringExtra("team_id");
        // An empty team id closes the screen at once; the rest of setup, including the adapter,
        // runs only for a valid id.
        if (StringUtil.isEmpty(teamId)) {
            ToastUtils.show(this, "出错了");
            finish();
        } else {
            // Pull-to-refresh stays off until onLocationSelected turns it on, because a refresh
            // needs coordinates.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            adapter = new NearUserInviteAdapter(this);
            adapter.setTeamId(teamId);
            listView.setAdapter(adapter);
            toolbar.setTextTitleCenter("附近用户");
            inviteAllButton = toolbar.getBtnTitleRight();
            inviteAllButton.setText("全部邀请");
            inviteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects only users whose group_status is 0, so invited (1) or member (2)
                    // users are skipped. If none are left it shows a toast instead of sending a
                    // request, and a null or empty adapter list does nothing.
                    List<String> userIds = new ArrayList<String>();
                    List<NearUserListEntity.NearUserItem> users = adapter.getUsers();
                    if (users != null && users.size() > 0) {
                        for (NearUserListEntity.NearUserItem item : users) {
                            if (item.group_status == 0) {
                                userIds.add(item.user_id);
                            }
                        }
                        if (userIds.size() > 0) {
                            showProgressDialog(getString(R.string.waitting), false);
                            // The callback keeps this id list so that, on success, exactly these
                            // users are marked as invited.
                            InviteCallback callback = new InviteCallback(userIds);
                            ApiManager.getInstance().getGroupApi().inviteMembers(callback, userIds, teamId, null);
                        } else {
                            ToastUtils.show(InviteNearUserJoinTeamActivity.this, "已全部邀请");
                        }
                    }
                }
            });
            inviteAllButton.setVisibility(View.GONE);
            inviteAllButton.setTextColor(0xFFCD3436);
            // The spinner shows while the screen waits for the first location fix and its request.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests items 0 to 14, the first page of 15, with the stored coordinates. noMore is reset
     * so load-more can run again after this reply.
     */
    private void refresh() {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshing = true;
        noMore = false;
        ApiManager.getInstance().getUserApi().getNearUsers(this, requestCode, latitude, longitude, 0, 14);
    }

    public void loadMore() {
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showRes(this, R.string.network_error);
        } else {
            Logger.d("加载更多");
            progressBar.setVisibility(View.VISIBLE);
            loadingMore = true;
            // Asks for the next 15 items after pageIndex: with pageIndex 0 this is items 15 to 29,
            // with 1 it is items 30 to 44. pageIndex itself advances only when the reply arrives.
            ApiManager.getInstance().getUserApi().getNearUsers(this, requestCode, latitude, longitude, (pageIndex + 1) * 15, (pageIndex + 2) * 15 - 1);
        }
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadingMore) {
                    // The pending load-more reply shares the request code and resets the header;
                    // the refresh is sent once that reply has been handled.
                    refreshPending = true;
                } else if (DeviceUtils.isNetworkConnected()) {
                    refresh();
                } else {
                    ToastUtils.showRes(InviteNearUserJoinTeamActivity.this, R.string.network_unavailable);
                    // Offline, no request is sent, so the pull header is reset here through a
                    // posted runnable that runs after this callback returns.
                    TimeSliceQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean canLoadMore;
                // Load-more applies only when the list has more than 10 rows and the last row is
                // visible. For example, 15 rows with first visible 8 and 7 visible gives 8 + 7 >=
                // 15.
                if (totalItemCount > 10 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    canLoadMore = true;
                } else {
                    canLoadMore = false;
                }
                Logger.d("mRequireLoadMore:" + requireLoadMore + ",requireLoadMore:" + canLoadMore);
                if (requireLoadMore && canLoadMore) {
                    // 上次滚动已到底部，不重复加载
                } else {
                    Logger.d("scrollStateChanged:" + scrolling + ",requireLoadMore:" + canLoadMore + ",refreshIng:" + refreshing
                            + ",loadMoreIng:" + loadingMore + ",noMore:" + noMore);
                    // A load needs a real user scroll, no refresh or load-more in flight, and data
                    // not yet exhausted.
                    if (scrolling && canLoadMore && !refreshing && !loadingMore && !noMore) {
                        loadMore();
                    }
                    requireLoadMore = canLoadMore;
                }
            }
        });
    }


    @Override
    public void onSuccess(int stateCode, String messageInfo, Object obj) {
        super.onSuccess(stateCode, messageInfo, obj);
        switch (stateCode) {
            // Replies here are cast to NearUserListEntity. A null or unsuccessful body leaves
            // nearUsers unchanged but still updates the empty view and clears the flags below.
            case 2005:
                progressBar.setVisibility(View.GONE);
                Logger.d("附近用户 data:" + obj);
                listView.onRefreshComplete();
                if (obj != null) {
                    NearUserListEntity nearUserListEntity = (NearUserListEntity) obj;
                    if (nearUserListEntity.isSuccess()) {
                        List<NearUserListEntity.NearUserItem> list = null;
                        if (nearUserListEntity.res_data != null) {
                            list = nearUserListEntity.res_data.list;
                        }

                        if (list != null && list.size() > 0) {
                            // A short page means nothing follows: 15 were requested, so a reply
                            // of, say, 9 sets noMore.
                            if (list.size() < 15) {
                                noMore = true;
                            }
                            // A refresh replaces the whole list and restarts paging at 0, while a
                            // load-more appends and moves pageIndex to the page just fetched.
                            // markInvited runs first so the user's own entry is removed and status
                            // marks are set before display.
                            if (refreshing) {
                                pageIndex = 0;
                                markInvited(list);
                                nearUsers = list;
                            } else if (loadingMore) {
                                pageIndex++;
                                markInvited(list);
                                nearUsers.addAll(list);
                            }
                        } else if (refreshing) {
                            //下拉刷新无数据
                            pageIndex = 0;
                            // An empty refresh stores the empty or null list, which makes the
                            // empty view appear below.
                            nearUsers = list;
                        } else if (loadingMore) {
                            // An empty load-more keeps the current list and stops further paging.
                            noMore = true;
                        }
                        adapter.setUsers(nearUsers);
                    }
                }
                if (nearUsers == null || nearUsers.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // The flags are cleared before the queued refresh so refresh() starts clean and
                // its reply is read as a refresh.
                refreshing = false;
                loadingMore = false;
                if (refreshPending) {
                    refreshPending = false;
                    refresh();
                }
                break;
        }
    }

    @Override
    public void onFailure(int stateCode, String messageInfo) {
        super.onFailure(stateCode, messageInfo);
        switch (stateCode) {
            case 2005:
                // A failure also drops any queued refresh and keeps whatever list was already
                // shown.
                listView.onRefreshComplete();
                refreshing = false;
                loadingMore = false;
                refreshPending = false;
                progressBar.setVisibility(View.GONE);
                ToastUtils.showRes(InviteNearUserJoinTeamActivity.this, R.string.network_error);
                if (nearUsers == null || nearUsers.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 标记已邀请
     */
    private void markInvited(List<NearUserListEntity.NearUserItem> nearUsers) {
        // Works in place on the list passed in. Only the first entry whose id equals the current
        // user's is removed, and the break stops the index loop once the list has shrunk.
        String myId = UserPrefs.getInstance().getUserInfo().getUserId();
        int size = nearUsers.size();
        // 去除自己
        for (int i = 0; i < size; i++) {
            String itemId = nearUsers.get(i).user_id;
            if (myId.equals(itemId)) {
                nearUsers.remove(i);
                break;
            }
        }
        // 如果teamId跟上一次不一样，就不标记
        if (teamId.equals(InviteTeamMemberActivity.currentTeamId)) {
            if (InviteTeamMemberActivity.invitedIds != null && InviteTeamMemberActivity.invitedIds.size() > 0) {
                // 标记邀请过的
                for (NearUserListEntity.NearUserItem item : nearUsers) {
                    for (String id : InviteTeamMemberActivity.invitedIds) {
                        if (id.equals(item.user_id)) {
                            item.group_status = 1;
                            break;
                        }
                    }
                }
            }
            if (InviteTeamMemberActivity.memberIds != null && InviteTeamMemberActivity.memberIds.size() > 0) {
                // 标记已加入团队的
                for (NearUserListEntity.NearUserItem item : nearUsers) {
                    for (String id : InviteTeamMemberActivity.memberIds) {
                        if (id.equals(item.user_id)) {
                            item.group_status = 2;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // The pending location poll is removed before the helper stops, so handleMessage cannot
        // restart it while the screen is hidden.
        handler.removeMessages(1);
        locationService.unregisterListener(locationHolder);
        locationService.stop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication application = (MyApplication) getApplication();
        locationService = application.locationHelper;
        // The shared helper is stopped before this screen registers and sets default options;
        // message 1 then starts it through handleMessage.
        locationService.stop();
        locationHolder.setCallback(InviteNearUserJoinTeamActivity.this);
        locationService.registerListener(locationHolder);
        locationService.setOption(locationService.getDefaultOption());
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLocationSelected(double lat, double lng, String province, String city, String adressName) {
        this.latitude = lat;
        this.longitude = lng;
        Logger.d("latitudeOrLongitudeClick mLatitude:" + latitude + ",mLongitude:" + longitude);
        if (DeviceUtils.isNetworkConnected()) {
            refresh();
        }
        locationService.unregisterListener(locationHolder);
        locationService.stop();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // While no longitude has arrived, a running client is checked again in 2000 ms and a
        // stopped one is started (that branch does not re-post). Once a longitude is set, the
        // helper is stopped. Returning false lets the Handler's own handleMessage run as well.
        if (msg.what == 1) {
            if (longitude == 0) {
                if (locationService.getClient().isStarted()) {
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    locationService.start();
                }
            } else {
                locationService.stop();
            }
        }
        return false;
    }

    /**
     * Handles the reply to the invite-all request for the users listed in userIds.
     */
    class InviteCallback implements ResultCallback {
        List<String> userIds;

        InviteCallback(List<String> ids) {
            userIds = ids;
        }

        @Override
        public void onFailure(int stateCode, String messageInfo) {
            dismissProgressDialog();
            ToastUtils.showRes(InviteNearUserJoinTeamActivity.this, R.string.network_error);
        }

        @Override
        public void onSuccess(int stateCode, String messageInfo, Object obj) {
            dismissProgressDialog();
            if (obj != null) {
                BaseEntity baseEntity = (BaseEntity) obj;
                // A reply code of "7" is handled like success. The ids first go into the shared
                // invited set; then matching rows move from 0 to 1, while members at 2 keep their
                // status.
                if (baseEntity.isSuccess() || "7".equals(baseEntity.code)) {
                    InviteTeamMemberActivity.addInvites(userIds);
                    // 刷新页面
                    for (NearUserListEntity.NearUserItem item : nearUsers) {
                        for (String id : userIds) {
                            if (item.user_id.equals(id)) {
                                if (item.group_status < 1) {
                                    item.group_status = 1;
                                }
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
