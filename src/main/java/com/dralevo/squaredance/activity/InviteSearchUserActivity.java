/*
 * Lets the user search by keyword for people to invite into the team passed as team_id, and shows
 * the results in a list in blocks of 15. Each non-empty edit of the search box, or a tap on the
 * search button, calls search() for offsets 0 to 14. Reaching the bottom of the list calls
 * loadMore() for the next block. Replies come back through onSuccess or onFailure, which share the
 * loading flags, pendingRequests, pageIndex and searchUsers with the request methods. Replies for
 * an earlier keyword are dropped, and each accepted page passes through markUsers before the
 * adapter receives the whole list.
 */
package com.dralevo.squaredance.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.SearchUserInviteAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.SearchUserListEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索需要邀请的用户
 */
public class InviteSearchUserActivity extends BaseActivity implements View.OnClickListener {

    ListView listView;
    LinearLayout emptyView;
    TextView emptyDescText;
    TextView retryView;
    ProgressBar progressBar;
    ImageView emptyImage;
    private EditTextWithDel searchInput;
    SearchUserInviteAdapter adapter;
    /**
     * Set by search() and cleared once a reply is handled; while it is set, onSuccess treats the
     * reply as a fresh first page and scrolling cannot start loadMore.
     */
    private boolean loadingFirstPage;
    private boolean loadingMore;
    /**
     * Count of searchUser calls not yet answered; the callbacks decrement it but never below zero,
     * and clear the loading flags on a dropped or failed reply only when it reaches zero.
     */
    private int pendingRequests;
    /**
     * Index of the last 15-item block merged into searchUsers, reset to 0 by a first page;
     * loadMore asks for the block after it.
     */
    int pageIndex;
    /**
     * Set when a page holds fewer than 15 users or a loadMore page is empty; search() resets it,
     * and while it is set scrolling no longer loads.
     */
    private boolean noMoreData;
    /**
     * Bottom state from the previous onScroll call, so loadMore fires only when the list moves
     * onto the bottom, not on every callback while it stays there.
     */
    private boolean wasAtBottom;
    /**
     * Becomes true at the first scroll state change and stays true, so onScroll calls that come
     * before any scroll gesture cannot start a load.
     */
    private boolean userScrolled;
    /**
     * Trimmed text of the search box, updated on each edit; onSuccess compares it with the keyword
     * echoed in each reply.
     */
    String keyword;
    List<SearchUserListEntity.SearchUserItem> searchUsers;

    TextView searchButton;

    String teamId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_list);
        emptyView = (LinearLayout) findView(R.id.empty_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescText = (TextView) findView(R.id.tv_empty_desc);
        retryView = (TextView) findView(R.id.tv_retry);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        listView = (ListView) findView(R.id.listview);
        searchInput = (EditTextWithDel) findView(R.id.et_search);
        searchButton = (TextView) findView(R.id.tv_search);
    }

    @Override
    protected void initData() {
        // Without a team id there is nothing to give the adapter or to compare in markUsers, so
        // the screen shows an error toast and closes.
        teamId = getIntent().getStringExtra("team_id");
        if (StringUtil.isEmpty(teamId)) {
            ToastUtils.showShortToast(this,"出错了");
            finish();
            return;
        }

        searchUsers = new ArrayList<>();
        adapter = new SearchUserInviteAdapter(this);
        listView.setAdapter(adapter);
        adapter.setTeamId(teamId);

        // Only the network state is checked here; no request is sent until the user types or taps
        // search.
        if (DeviceUtils.isNetworkConnected()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyDescText.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.mipmap.icon_load_error);
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        }
    }

    @Override
    protected void initListener() {
        searchButton.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                userScrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as at the bottom only with more than 10 items, so a short result
                // list never pages; e.g. items 5 to 14 visible out of 15 gives 5 + 10 >= 15.
                boolean atBottom = (totalItemCount > 10 && firstVisibleItem + visibleItemCount >= totalItemCount);
                if (wasAtBottom && atBottom)
                    return;
                if (!TextUtils.isEmpty(keyword)) {
                    if (userScrolled && atBottom && !loadingFirstPage && !loadingMore && !noMoreData) {
                        loadMore();
                    }
                    // wasAtBottom only changes while a keyword is set.
                    wasAtBottom = atBottom;
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = searchInput.getText().toString().trim();
                // Clearing the box sends no request and leaves the previous results on screen.
                if(!TextUtils.isEmpty(keyword)){
                    search();
                }

            }
        });
    }

    public void search() {
        if (!DeviceUtils.isNetworkConnected()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyDescText.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.mipmap.icon_load_error);
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        } else {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Resetting noMoreData lets a new keyword page again even if the last one ran out.
            loadingFirstPage = true;
            noMoreData = false;
            pendingRequests++;

            ApiManager.getInstance().getGroupApi().searchUser(this, keyword, 0, 14);
        }
    }


    public void loadMore() {
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(this, R.string.network_error);
        } else {
            Logger.d("加载更多");
            progressBar.setVisibility(View.VISIBLE);
            loadingMore = true;
            pendingRequests++;

            // Asks for the block after pageIndex: with pageIndex 0 this is 15 to 29, with
            // pageIndex 1 it is 30 to 44; pageIndex only advances on success, so after a failure
            // the same block is asked for again.
            ApiManager.getInstance().getGroupApi().searchUser(this, keyword, (pageIndex + 1) * 15, (pageIndex + 2) * 15 - 1);
        }
    }

    @Override
    public void onSuccess(int whichApi, String msg, Object result) {
        super.onSuccess(whichApi, msg, result);
        if (pendingRequests > 0) pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            SearchUserListEntity resultEntity = (SearchUserListEntity) result;
            if (resultEntity.isSuccess()) {
                List<SearchUserListEntity.SearchUserItem> searchUserList = null;
                if (resultEntity.res_data != null) {
                    searchUserList = resultEntity.res_data.list;

                    //判断是否为本次搜索
                    String key = resultEntity.res_data.keyWord;
                    // When the box is empty every reply is accepted; a mismatched reply returns
                    // before searchUsers or the adapter are touched.
                    if (!TextUtils.isEmpty(keyword) && !keyword.equals(key)) {
                        Logger.d("不是本次搜索，不予处理");
                        // With nothing left pending, no reply for the current keyword will come.
                        if (pendingRequests == 0) {
                            loadingFirstPage = false;
                            loadingMore = false;
                        }
                        return;
                    }
                }

                // An empty first page replaces the list, possibly with null, which the checks
                // below treat as empty; an empty later page only stops further paging.
                if (searchUserList == null || searchUserList.size() <= 0) {
                    if (loadingFirstPage) {
                        pageIndex = 0;
                        searchUsers = searchUserList;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                } else {
                    // A page shorter than the 15 items requested is taken as the last one.
                    if (searchUserList.size() < 15) {
                        noMoreData = true;
                    }

                    // If a new search starts while a loadMore is still pending, both flags are set
                    // and this branch wins, so the reply replaces the list instead of extending
                    // it.
                    if (loadingFirstPage) {
                        pageIndex = 0;
                        markUsers(searchUserList);
                        searchUsers = searchUserList;
                    } else if (loadingMore) {
                        pageIndex += 1;
                        markUsers(searchUserList);
                        // Extends in place the list object taken from the first-page reply.
                        searchUsers.addAll(searchUserList);
                    }

                }
            } else {
                // A reply marked unsuccessful keeps the current list; the code below still
                // refreshes the empty view and the adapter.
                ToastUtils.showShortToast(this, resultEntity.msg);
            }

        }
        if (searchUsers == null || searchUsers.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescText.setText(R.string.empty_data);
            emptyImage.setImageResource(R.mipmap.icon_load_error);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setUsers(searchUsers);
        // Clearing both flags after an accepted reply lets onScroll start loading again.
        loadingFirstPage = false;
        loadingMore = false;
    }

    @Override
    public void onFailure(int whichApi, String msg) {
        super.onFailure(whichApi, msg);
        progressBar.setVisibility(View.GONE);
        if (pendingRequests > 0) pendingRequests--;
        // The flags clear only when nothing else is outstanding, so a failure of an older request
        // does not mark a newer one as finished.
        if (pendingRequests == 0) {
            loadingFirstPage = false;
            loadingMore = false;
        }
        // Results already on screen stay visible after a failure; only an empty list brings up the
        // empty or network error view.
        if (searchUsers == null || searchUsers.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (DeviceUtils.isNetworkConnected()) {
                emptyDescText.setText(R.string.empty_data);
                emptyImage.setImageResource(R.mipmap.icon_load_error);
            } else {
                emptyDescText.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.mipmap.icon_load_error);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Works on the items in place: it removes the first item whose user_id equals the id in
     * UserPrefs, then, only when teamId equals InviteTeamMemberActivity.currentTeamId, sets
     * group_status to 1 for ids in its invitedIds and to 2 for ids in its memberIds.
     */
    private void markUsers(List<SearchUserListEntity.SearchUserItem> searchUserItems) {
        String userId = UserPrefs.getInstance().getUserInfo().getUserId();
        int count = searchUserItems.size();
        for (int i = 0; i < count; i++) {
            if (userId.equals(searchUserItems.get(i).user_id)) {
                // Breaking right after the removal keeps the loop from indexing past the shortened
                // list; only one match is removed.
                searchUserItems.remove(i);
                break;
            }
        }

        //已经邀请的
        if(teamId.equals(InviteTeamMemberActivity.currentTeamId)) {
            if (InviteTeamMemberActivity.invitedIds != null && InviteTeamMemberActivity.invitedIds.size() > 0) {
                for (SearchUserListEntity.SearchUserItem searchUserItem : searchUserItems) {
                    for (String invitedUserId : InviteTeamMemberActivity.invitedIds) {
                        if (invitedUserId.equals(searchUserItem.user_id)) {
                            searchUserItem.group_status = 1;
                            break;
                        }
                    }
                }
            }

            //群成员
            if (InviteTeamMemberActivity.memberIds != null && InviteTeamMemberActivity.memberIds.size() > 0) {
                // Runs after the invited pass, so a user in both lists ends with group_status 2.
                for (SearchUserListEntity.SearchUserItem searchUserItem : searchUserItems) {
                    for (String memberId : InviteTeamMemberActivity.memberIds) {
                        if (memberId.equals(searchUserItem.user_id)) {
                            searchUserItem.group_status = 2;
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                SoftInputUtils.hideSoftInputFromView(v);
                // With the button text 取消 the tap closes the screen instead of searching.
                if (searchButton.getText().toString().equals("取消")) {
                    finish();
                    return;
                }
                search();
                break;
        }
    }
}
