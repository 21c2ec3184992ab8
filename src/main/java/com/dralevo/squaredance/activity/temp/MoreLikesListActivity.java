/*
 * Shows the users who liked a post, taken from the "likeDatas" intent extra, as a vertical
 * RecyclerView whose title shows how many there are. When scrolling stops on the last item, the
 * scroll listener sets isLoading and calls loadMoreLikes, with noMoreData, isLoading and the list
 * size as guards. Responses of API type 2035 arrive in onSuccess or onFailure, which update
 * likeItems and the empty view and clear isLoading. handleMessage appends a list sent as message 1
 * and hides the progress bar for message 0.
 */
package com.dralevo.squaredance.activity.temp;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.LikesAdapter;
import com.dralevo.squaredance.entity.CircleDetailEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;
import com.dralevo.squaredance.entity.LikeItem;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.SpacingItemDecoration;

import java.util.List;

/**
 * 本类主要是： 支持纵向查看更多点赞
 */
public class MoreLikesListActivity extends ToolBarBaseActivity implements Handler.Callback {

    //点赞列表
    private RecyclerView recyclerView;
    private LikesAdapter likeAdapter;
    private List<LikeItem> likeItems;
    /**
     * Stays 0 when the extra is missing or empty; it is set in initData and shown by
     * updateTitleBar.
     */
    private int likeCount;

    //分页
    private int pageIndex = 1;
    private int pageSize = 18;
    /**
     * Set once a 2035 response comes back without likes and never cleared, so paging stops for the
     * rest of the screen's life.
     */
    private boolean noMoreData = false;
    /**
     * Set before each load and cleared by both callbacks for API type 2035, so only one load runs
     * at a time.
     */
    private boolean isLoading = false;

    private ProgressBar progressBar;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    private Handler handler = new Handler(this);

    @Override
    protected void initView() {
        setContentView(R.layout.more_likes_act);
        recyclerView = findView(R.id.listView);
        progressBar = findView(R.id.imageProgress);
        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
        emptyText = findView(R.id.tv_empty_desc);

        updateTitleBar();
        initBackButton();
    }

    private void updateTitleBar() {
        // Builds the title from likeCount, so it reflects whatever initData last stored.
        toolBar.setHeaderTitlesSimple("返回", likeCount + "人点赞", null);
    }

    @Override
    protected void initData() {
        // Unchecked cast of the serialized extra; it is null when the extra is absent, and
        // likeCount then stays 0.
        likeItems = (List<LikeItem>) getIntent().getSerializableExtra("likeDatas");
        Logger.d("MoreLikesListActivity", "点赞=>" + (likeItems == null ? 0 : likeItems.size()));
        if (likeItems != null && likeItems.size() > 0) {
            likeCount = likeItems.size();
        }
        likeAdapter = new LikesAdapter(this, likeItems);
        recyclerView.setAdapter(likeAdapter);
        int space = getResources().getDimensionPixelSize(R.dimen.d_0dp);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space));
        recyclerView.setItemAnimator(new DefaultItemAnimator());//加入ItemAnimator
        //设置RecyclerView的显示方式LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        initRefreshLayout();
    }

    private void initRefreshLayout() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title, because initView first draws it before initData has set likeCount.
        updateTitleBar();
    }

    @Override
    protected void initListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Checks only after scrolling settles, and loads when the last visible position is
                // the final index, e.g. position 17 of 18 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    Logger.d("MoreLikesListActivity", "lastVisibleItem=>" + lastVisibleItem);
                    int totalItemCount = layoutManager.getItemCount();
                    Logger.d("MoreLikesListActivity", "totalItemCount=>" + totalItemCount);
                    if (lastVisibleItem == (totalItemCount - 1) && !noMoreData && !isLoading && likeItems.size() > 0) {
                        if (DeviceUtils.isNetworkConnected()) {
                            isLoading = true;
                            loadMoreLikes();
                        } else {
                            // Offline, isLoading stays false, so the next idle scroll at the
                            // bottom tries again.
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showShortToast(MoreLikesListActivity.this, R.string.network_error);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadMoreLikes() {
    }

    /**
     * 更多点赞 回调
     */
    @Override
    public void onSuccess(int API_type, String object, Object result) {
        super.onSuccess(API_type, object, result);
        Logger.d("MoreLikesListActivity", "更多点赞_result=>" + object + "\ndata=>" + result);
        progressBar.setVisibility(View.GONE);
        switch (API_type) {
            // Only responses of API type 2035 are handled; any other type only hides the progress
            // bar.
            case 2035:
                CircleDetailEntity entity = (CircleDetailEntity) result;
                if (entity.isSuccess()) {
                    DanceCircleItem res_data = entity.res_data;
                    if (res_data != null && res_data.like_list != null && res_data.like_list.size() != 0) {
                        List<LikeItem> like_list = res_data.like_list;
                        emptyView.setVisibility(View.GONE);
                        // A nonempty response replaces the whole list rather than appending to it.
                        likeItems.clear();
                        likeItems.addAll(like_list);
                        likeAdapter.notifyDataSetChanged();
                    } else {//没有更多数据
                        noMoreData = true;
                        if (recyclerView.getChildCount() < likeItems.size()) {
                        }
                    }
                    // An empty list after a successful response shows the empty icon and text,
                    // while a failed response shows the load-error icon instead.
                    if (likeItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyText.setText(R.string.no_data_moment);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (likeItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyText.setText(R.string.network_unavailable);
                    }
                }
                likeAdapter.notifyDataSetChanged();
                isLoading = false;
                break;
            default:
                break;
        }

    }

    /**
     * 回调失败 数据
     */
    @Override
    public void onFailure(int API_type, String object) {
        super.onFailure(API_type, object);
        progressBar.setVisibility(View.GONE);
        switch (API_type) {
            case 2035:
                // With nothing shown, the failure fills the empty view; otherwise existing likes
                // stay and only a toast appears.
                if (likeItems.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.net_error);
                } else {
                    ToastUtils.showShortToast(this, getString(R.string.no_more));
                }
                isLoading = false;
                break;
            default:
                break;
        }

    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                // Message 1 carries a List<LikeItem> in obj, which is appended after the current
                // likes, and the adapter is then notified.
                List<LikeItem> list = (List<LikeItem>) msg.obj;
                likeItems.addAll(list);
                likeAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

}
