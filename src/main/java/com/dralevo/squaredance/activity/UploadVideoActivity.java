/*
 * Lists a dance team's videos, combining local upload records from VideoUploadDao with server
 * videos fetched pageSize at a time. initData reads the group's uploads and, once they arrive,
 * requests the first server page; responses return through onSuccess under code 3013. loadingMore
 * decides whether a response replaces the videos list or is appended. The scroll listener asks for
 * the next page using the last item's row_num as the cursor. updateEmptyView shows the empty view
 * only when both lists are empty.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.VideoUploadAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.db.VideoUploadDao;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadVideoActivity extends ToolBarBaseActivity {

    private ListView listView;
    private VideoUploadAdapter adapter;

    /**
     * Sent as the page size with every group-video request.
     */
    private int pageSize = 20;
    private String pageKey = null;
    /**
     * Both lists are handed to the adapter and changed in place, followed by notifyDataSetChanged.
     */
    private List<VideoListEntity.VideoListItem> videos = new ArrayList<VideoListEntity.VideoListItem>();
    private List<VideoUpload> uploads = new ArrayList<VideoUpload>();

    private VideoUploadDao videoLoader;
    private String groupId;
    /**
     * False means the next 3013 response replaces videos and true means it is appended. Only the
     * scroll listener sets it true; every refresh path resets it first.
     */
    private boolean loadingMore;
    private View emptyView;
    private ImageView emptyImage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload_video);
        toolBar.setHeaderTitlesSimple("返回", "舞队视频", null);
        listView = findView(R.id.listView);
        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        emptyImage.setImageResource(R.mipmap.icon_empty);
        groupId = getIntent().getStringExtra("group_id");
        loadingMore = false;
        videoLoader = new VideoUploadDao();
        adapter = new VideoUploadAdapter(this, uploads, videos);
        listView.setAdapter(adapter);
        videoLoader.findVideoUploadsByGroup(groupId, new ListCallback<VideoUpload>() {
            @Override
            public void onListLoaded(List<VideoUpload> list) {
                uploads.clear();
                uploads.addAll(list);
                adapter.notifyDataSetChanged();
                // The first server page is requested only after the local uploads have loaded,
                // passing a null cursor.
                ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(UploadVideoActivity.this, groupId, pageSize, null, 1, null);
            }
        });
    }

    @Override
    protected void initListener() {
        adapter.setUploadListener(new VideoUploadAdapter.UploadChangeListener() {
            @Override
            public void onChanged() {
                // Any upload change reloads from the first page, replacing the list.
                loadingMore = false;
                ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(UploadVideoActivity.this, groupId, pageSize,
                        null, 1, null);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Latches so one arrival at the bottom fires a single request; cleared once the list
            // is no longer at the bottom.
            boolean triggered;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the bottom when the visible rows reach the total, e.g. first 10 plus 8
                // visible equals 18 items. An empty list also matches (0 + 0 == 0), but the size
                // check below stops a request.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {//到底
                    if (!triggered) {
                        if (videos.size() > 0) {
                            loadingMore = true;
                            triggered = true;
                            VideoListEntity.VideoListItem v = videos.get(videos.size() - 1);
                            ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(UploadVideoActivity.this, groupId, pageSize,
                                    null, 1, v.row_num);
                        }
                    }
                } else {
                    triggered = false;
                }
            }
        });
    }

    @Override
    public void onSuccess(int what, String url, Object result) {
        super.onSuccess(what, url, result);
        switch (what) {
            case 3013:
                VideoListEntity entity = (VideoListEntity) result;
                // An unsuccessful response leaves the list as it was but still updates the empty
                // view.
                if (entity.isSuccess()) {
                    List<VideoListEntity.VideoListItem> list = entity.res_data.list;
                    if (!loadingMore) {
                        videos.clear();
                    }
                    // A null list on a replacing load leaves videos empty.
                    if (list != null) {
                        videos.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
                break;
        }

    }

    @Override
    public void onFailure(int what, String url) {
        super.onFailure(what, url);
        // Every failed request shows a toast and rechecks the empty view.
        ToastUtils.showShortToast(this, "网络异常");
        updateEmptyView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 4 refreshes from the first page.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                loadingMore = false;
                ApiManager.getInstance().getSecondaryProvider().requestGroupVideos(UploadVideoActivity.this, groupId, pageSize,
                        null, 1, null);
            }
        }
    }

    public void updateEmptyView() {
        if (videos.size() == 0 && uploads.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
