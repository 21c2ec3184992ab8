/*
 * Shows the videos of one group, whose id arrives as the "group_id" intent extra, in a grid that
 * loads more items as the user reaches its end. initView finds the views that initData and the
 * listeners later use, so it has to run before them. initData asks the secondary API provider for
 * the first page. The scroll listener asks for further pages, keyed by the last item's row_num.
 * onSuccess merges each response into videoList, the list the adapter shows, and tapping an item
 * opens VideoPlayerActivity with that item's video_id.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.MyVideoAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.VideoListEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoGroupListActivity extends ToolBarBaseActivity {

    private GridView gridView;

    private MyVideoAdapter adapter;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDesc;

    private ProgressBar progressBar;

    /**
     * The adapter holds this same list instance, so it is only cleared and refilled in place, then
     * followed by notifyDataSetChanged; it is never reassigned.
     */
    private List<VideoListEntity.VideoListItem> videoList = new ArrayList<>();

    private int pageSize = 20;

    /**
     * False for the first request, so onSuccess replaces the list; the scroll listener sets it to
     * true so that later pages are appended instead.
     */
    private boolean loadingMore = false;
    /**
     * Total reported by the server, updated on every successful response; while it is still 0 the
     * scroll listener requests nothing.
     */
    private int totalCount;

    private String groupId;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_list);

        toolBar.setHeaderTitlesSimple("返回", "舞队视频", null);

        gridView = findView(R.id.gridView);

        EditText et_search = findView(R.id.et_search);
        progressBar = findView(R.id.imageProgress);
        // The shared layout has a search box that this screen hides.
        et_search.setVisibility(View.GONE);

        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
        emptyDesc = findView(R.id.tv_empty_desc);
    }


    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("group_id");

        adapter = new MyVideoAdapter(this, videoList);
        gridView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        loadingMore = false;
        // Passes null where later page requests pass the last item's row_num.
        ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(this, groupId, pageSize, null, 1, null);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so position indexes videoList directly.
                VideoListEntity.VideoListItem item = videoList.get(position);
                startActivity(new Intent(VideoGroupListActivity.this, VideoPlayerActivity.class).putExtra("video_id", item.video_id));
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set after one request at the bottom and cleared only once the end is no longer
            // visible, so repeated onScroll calls while resting at the end send one request, not
            // many.
            boolean loading = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end is reached when the counts add up, e.g. first visible 12 plus 8 visible
                // equals 20 items.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // A size above 0 ensures a last item exists to take row_num from; e.g. 20 of
                    // 45 loaded passes, while 45 of 45 stops paging.
                    if (!loading && videoList.size() > 0 && videoList.size() < totalCount) {
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadingMore = true;
                        VideoListEntity.VideoListItem item = videoList.get(videoList.size() - 1);
                        ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(VideoGroupListActivity.this, groupId, pageSize, null, 1, item.row_num);
                    }
                } else {
                    loading = false;
                }

            }
        });
    }

    @Override
    public void onSuccess(int request, String msg, Object object) {
        // Hidden before the switch, so a response to any request code ends the spinner.
        progressBar.setVisibility(View.GONE);
        super.onSuccess(request, msg, object);
        switch (request) {
            //获取视频列表
            case 3013:
                VideoListEntity videoListEntity = (VideoListEntity) object;
                if (videoListEntity.isSuccess()) {
                    VideoListEntity.VideoListData videoListData = videoListEntity.res_data;
                    totalCount = videoListData.count;
                    List<VideoListEntity.VideoListItem> videoListItems = videoListData.list;

                    // An empty or null page leaves the items already shown as they are.
                    if (videoListItems != null && videoListItems.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (!loadingMore) {
                            videoList.clear();
                        }
                        videoList.addAll(videoListItems);
                        adapter.notifyDataSetChanged();
                    }
                    // Decided from the whole list, so an empty page that arrives after items are
                    // shown keeps the grid visible.
                    if (videoList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyDesc.setText("还没有任何视频哦～");
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A response that reports no success shows the error state even if items are
                    // already listed.
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDesc.setText("网络异常");
                }
                break;
        }
    }

    @Override
    public void onFailure(int request, String error) {
        super.onFailure(request, error);
        progressBar.setVisibility(View.GONE);
        super.onFailure(request, error);
        switch (request) {
            case 3013:
                emptyView.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.icon_load_error);
                emptyDesc.setText("网络异常");
                break;
        }
    }

}
