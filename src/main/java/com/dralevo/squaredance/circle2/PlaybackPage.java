/*
 * Pages through one lord's playback recordings in a vertical list and loads the next page when the
 * user stops scrolling at the bottom. loadFirstPage resets the paging flags, stores the lord id,
 * room id and picture path, and requests the first page without a cursor. The scroll listener
 * calls loadNextPage, which sends the last row's backId as the cursor. onSuccess appends the page,
 * records totalCount and whether the page was short, and toggles the empty view. A row click uses
 * the stored lord values, so loadFirstPage is expected to have run before rows are tapped.
 */
package com.dralevo.squaredance.circle2;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.DjBroadcastListAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DjInformationEntity;
import com.dralevo.squaredance.entity.ZBPlayBackEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PlaybackPage extends BaseListPage implements View.OnClickListener, ResultCallback {

    private DjBroadcastListAdapter adapter;
    private List<ZBPlayBackEntity.ZBPlayBackItem> dataList;
    private TextView emptyDescText;
    private ImageView emptyImage;
    public View divider;
    private String lordId, lordPicPath;
    private RecyclerView recyclerView;
    private TextView retryText;
    private String roomId;
    private View emptyView;


    /**
     * Starts at 1 and rises once per non-empty page; it is only checked to decide whether a result
     * replaces the rows.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Set when a page comes back shorter than pageSize, after which bottom hits stop requesting.
     */
    private boolean lastPageReached;
    /**
     * Makes the last-page branch hide the spinner only once per loadFirstPage.
     */
    private boolean footerShown;
    private ProgressBar loadingBar;
    /**
     * Taken from the server's count on each non-empty page; scrolling loads more only while fewer
     * rows than this are held.
     */
    private int totalCount;
    private int listType = 2;
    private String category;
    /**
     * Set when a successful response carries no rows, which stops further bottom-of-list loads
     * until loadFirstPage resets it.
     */
    private boolean noMoreData = false;

    public PlaybackPage(Context context, String category) {
        super(context);
        this.category = category;
    }


    @Override
    protected void initViews(RecyclerView recyclerView, LinearLayout emptyView, ProgressBar progressBar,View divider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        dataList = new ArrayList<>();
        adapter = new DjBroadcastListAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        // Adds a divider between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        this.recyclerView = recyclerView;
        this.loadingBar = progressBar;
        this.emptyView = emptyView;
        this.divider = divider;

        emptyDescText = (TextView) this.emptyView.findViewById(R.id.tv_empty_desc);
        emptyImage = (ImageView) this.emptyView.findViewById(R.id.iv_empty);
        retryText = (TextView) this.emptyView.findViewById(R.id.tv_retry);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        adapter.setListener(new DjBroadcastListAdapter.OnBroadcastClickListener() {
            @Override
            public void onBroadcastClick(int position, String roomId, String mRoom_id) {
                // The room id comes from the clicked row, while lordId and lordPicPath come from
                // the last loadFirstPage call; the context must be an Activity for this cast.
                LiveNavigator.showLiveUnavailable((Activity) context, lordId, roomId, lordPicPath);
                Logger.d("DjBroadcastPage", "直播回放点击" + lordId + "mRoom_id--" + roomId);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set when a bottom hit triggers a load and cleared when scrolling resumes, so
            // repeated idle events within one gesture do not fire a second request.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The final row has to be fully visible, not just partly on screen, before it
                    // counts as reaching the bottom.
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部
                    if (lastVisibleItem == (totalItemCount - 1) && !isSlidingToLast) {
                        if (dataList.size() > 0 && !noMoreData) {
                            // For example, with totalCount 25 and 20 rows held a request is made,
                            // and once 25 rows are held no more are asked for.
                            if (dataList.size() < totalCount) {
                                isSlidingToLast = true;
                                Logger.d("DjLivePage", "回放_到底了");
                                // After a short page, the bottom is answered by hiding the spinner
                                // instead of requesting.
                                if (lastPageReached) {
                                    if (!footerShown) {
                                        footerShown = true;
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    loadNextPage();
                                    loadingBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * Resetting pageIndex to 1 makes the next successful result clear any rows from an earlier
     * lord before adding the new ones.
     */
    public void loadFirstPage(DjInformationEntity.DjUserDate user) {
        pageIndex = 1;
        lastPageReached = false;
        noMoreData = false;
        footerShown = false;
        lordId = user.lord_id;
        roomId = user.room_id;
        lordPicPath = user.lord_pic_path;
        loadingBar.setVisibility(View.VISIBLE);

        // A null cursor asks for the first page; onSuccess handles the reply under code 2020.
        ApiManager.getInstance().getDjApi().getPlayBackList(this, user.lord_id, pageSize, null, null, listType);
    }

    private void loadNextPage() {
        if (dataList != null && dataList.size() > 0) {
            // The last row's backId is the cursor for the following page; with no rows nothing is
            // requested and the spinner shown by the scroll listener stays visible.
            String backId = dataList.get(dataList.size() - 1).backId;
            ApiManager.getInstance().getDjApi().getPlayBackList(this, lordId, pageSize, backId, "1", listType);
        }
    }


    @Override
    public void onFailure(int code, String error) {
        // Only code 1014 with no rows shows the load-error empty view; with rows present the
        // failure only hides the spinner.
        loadingBar.setVisibility(View.GONE);
        switch (code) {
            case 1014:
                if (dataList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDescText.setText(R.string.net_error);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int code, String result, Object data) {
        Logger.d("DjBroadcastPage", "直播回放_result" + result + "\ndata=>" + data);
        switch (code) {
            case 2020:

                loadingBar.setVisibility(View.GONE);
                ZBPlayBackEntity record = (ZBPlayBackEntity) data;
                if (record.isSuccess()) {
                    ZBPlayBackEntity.ZBPlayBackData playData = record.res_data;
                    // A missing or empty list sets noMoreData and leaves the existing rows as they
                    // are, except on the first page, where the rows are cleared.
                    if (playData != null && playData.list != null && playData.list.size() != 0) {
                        // On the first page, the rows from any earlier load are replaced instead
                        // of extended.
                        if (pageIndex == 1) {
                            dataList.clear();
                        }
                        // For example, with pageSize 10 a page of 7 rows sets lastPageReached, so
                        // later bottom hits only hide the spinner.
                        if (playData.list.size() < pageSize) {
                            lastPageReached = true;
                        }
                        totalCount = playData.count;
                        pageIndex++;
                        dataList.addAll(playData.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (pageIndex == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // An empty page leaves rows from earlier pages in place and blocks further
                        // scroll-triggered loads.
                        noMoreData = true;
                    }

                    // After every successful response the empty view follows the row count, and it
                    // also hides the retry text when shown.
                    if (dataList != null && dataList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyDescText.setText(R.string.dj_black_play_empty);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        retryText.setVisibility(View.GONE);
                    }
                } else {
                    // A record that reports failure changes the screen only while no rows are
                    // listed.
                    if (dataList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyDescText.setText(R.string.network_unavailable);
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_retry:
                // A tap on the retry text starts the live screen through LiveNavigator, and this
                // cast also requires an Activity context.
                LiveNavigator.startUpLiveActivity((Activity) context);
                break;
            default:
                break;
        }
    }
}
