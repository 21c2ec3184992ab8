/*
 * Shows a grid of playback videos of one type, taken from the "type" extra, and loads more as the
 * user scrolls. loadVideos requests the first range. onScroll requests the next range when the
 * last cell is visible. onSuccess appends each page to playBackVideoList, which the adapter
 * shares, and refreshes the grid. The fields pageNo, totalCount, noMoreData and loadingMore carry
 * paging state between the request sites and the callbacks. The empty view switches between a "no
 * videos" message and a network-error message, depending on whether the last response succeeded.
 */
package com.dralevo.squaredance.activity.temp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.PlaybackVideoAdapter;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.PlayBackVideoEntity;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看回放更多
 */
public class PlayBackVideoListActivity extends ToolBarBaseActivity implements Handler.Callback {
    private GridView gridView;

    private EditText searchEditText;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyIcon;

    /**
     * The adapter is built on this same list instance, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<PlayBackVideoEntity.PlayBackVideoItem> playBackVideoList = new ArrayList<>();

    /**
     * Not sent to the server. It only marks whether the next successful response is the first
     * page, which must replace the list instead of adding to it.
     */
    private int pageNo = 1;
    private int pageSize = 18;
    /**
     * Total reported by the server in the latest non-empty page. Scroll loading stops once the
     * list reaches it.
     */
    private int totalCount = 0;
    /**
     * onScroll fires repeatedly at the bottom, and this flag keeps it to one request at a time.
     * Moving away from the bottom keeps the flag; only a response to the pending request clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set when a successful response has no items. A fresh loadVideos clears it.
     */
    private boolean noMoreData = false;
    private PlaybackVideoAdapter videoAdapter;
    private TextView emptyText;
    private String videoType;

    @Override
    protected void initView() {
        setContentView(R.layout.playback_list_act);
        String title = getIntent().getStringExtra("name");
        videoType = getIntent().getStringExtra("type");
        Logger.d("PlayBackVideoListActivity", "pl_id=>" + videoType);
        toolBar.setHeaderTitlesSimple("返回", title, null);
        gridView = findView(R.id.gridView);
        searchEditText = findView(R.id.et_search);
        progressBar = findView(R.id.imageProgress);
        emptyView = findView(R.id.empty_view);
        emptyIcon = findView(R.id.iv_empty);
        emptyText = findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        videoAdapter = new PlaybackVideoAdapter(this, playBackVideoList);
        gridView.setAdapter(videoAdapter);
        loadVideos();
    }

    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        // Resetting pageNo makes the next successful response clear the list before adding to it.
        pageNo = 1;
        noMoreData = false;
        // Ranges use inclusive start and end indexes: with pageSize 18 the first request asks for
        // 0 to 17.
        ApiManager.getInstance().getSecondaryProvider().requestPlayBackVideoList(this, 0, pageSize - 1, videoType);
    }


    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayBackVideoEntity.PlayBackVideoItem item = playBackVideoList.get(position);
                LiveNavigator.showLiveUnavailable(PlayBackVideoListActivity.this, item.lord_id, item.room_id, item.cover_pic);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last adapter item is visible, meaning the user has reached the
                // bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Needs at least one loaded item, so it never races the first load, and fewer
                    // items than the server total.
                    if (!noMoreData && !loadingMore && playBackVideoList.size() > 0 && playBackVideoList.size() < totalCount) {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // The next range starts at the current size: with 18 items loaded it asks
                        // for 18 to 35.
                        ApiManager.getInstance().getSecondaryProvider().requestPlayBackVideoList(PlayBackVideoListActivity.this, playBackVideoList.size(),
                                playBackVideoList.size() + pageSize - 1,
                                videoType);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(int requesCode, String result, Object t) {
        progressBar.setVisibility(View.GONE);
        super.onSuccess(requesCode, result, t);
        switch (requesCode) {
            case 2031:
                PlayBackVideoEntity entity = (PlayBackVideoEntity) t;
                if (entity.isSuccess()) {
                    PlayBackVideoEntity.PlayBackVideoData data = entity.res_data;
                    // An empty or missing list ends scroll loading for good until loadVideos runs
                    // again.
                    if (data == null || data.list == null || data.list.size() == 0) {
                        noMoreData = true;
                        // The no-more toast appears only when the list has more items than the
                        // grid has child views, so a short list that fits on screen gets no toast.
                        if (gridView.getChildCount() < playBackVideoList.size()) {
                            ToastUtils.showShortToast(this, getString(R.string.no_more));
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // On the first page this replaces any old items. pageNo then rises, so
                        // later pages are appended.
                        if (pageNo == 1) {
                            playBackVideoList.clear();
                        }
                        pageNo++;
                        totalCount = data.count;
                        playBackVideoList.addAll(data.list);
                    }
                    if (playBackVideoList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyIcon.setImageResource(R.mipmap.icon_empty);
                        emptyText.setText(R.string.empty_video);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A failed response shows the error view only when there is nothing to
                    // display. Items already loaded stay visible.
                    if (playBackVideoList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyIcon.setImageResource(R.mipmap.icon_load_error);
                        emptyText.setText(R.string.net_error);
                    }
                }
                videoAdapter.notifyDataSetChanged();
                // Cleared only after the adapter refresh, so onScroll can fire the next request
                // only once the new items are in place.
                loadingMore = false;
                break;
        }
    }

    @Override
    public void onFailure(int requesCode, String error) {
        super.onFailure(requesCode, error);
        progressBar.setVisibility(View.GONE);
        // Clearing the flag lets the next scroll to the bottom retry the same range.
        loadingMore = false;
        super.onFailure(requesCode, error);
        switch (requesCode) {
            case 2031:
                if (playBackVideoList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyIcon.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.net_error);
                } else {
                    // With items already shown, a toast reports the failure instead of covering
                    // the grid.
                    ToastUtils.showShortToast(this, getString(R.string.net_error));
                }
                break;
        }
    }

    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                List<PlayBackVideoEntity.PlayBackVideoItem> data = (List<PlayBackVideoEntity.PlayBackVideoItem>) msg.obj;
                playBackVideoList.addAll(data);
                videoAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                break;
        }
        return false;
    }
}
