/*
 * Shows a grid of videos for one audio track (type 1) or one dance category (type 2), chosen by
 * fragment arguments and loaded 18 rows at a time from the secondary API provider. refreshData
 * asks for the first 18 rows, and the grid's scroll listener asks for the next 18 as the user
 * nears the end. onSuccess merges either response into items and passes the list to the adapter.
 * The refreshing and loadingMore flags tell onSuccess whether to replace or append, loading keeps
 * the scroll listener from stacking requests, and noMoreData and lastPageReached stop paging.
 * Tapping a row opens VideoPlayerActivity with that row's video_id.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.adapter.HotVideoTypeAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.entity.HotVideoListTypeEntity;
import com.dralevo.squaredance.task.TimeSliceQueue;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.xrefresh.XRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞曲和舞蹈分类列表
 */
public class VideoListTypeFragment extends BaseFragment {

    public HotVideoTypeAdapter adapter;
    private GridView gridView;
    private XRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private TextView retryText;
    /**
     * Set when a page comes back with fewer than 18 rows or a load-more returns none; once set,
     * the scroll listener shows a toast instead of requesting.
     */
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * False until initData has found the views, so a call to refreshData before then does nothing.
     */
    private boolean ready;
    private boolean selected;
    /**
     * Limits the no-more toast to one per refresh; refreshData clears it.
     */
    private boolean noMoreToastShown;
    /**
     * 1 selects the audio-track request and 2 the category request. It is read from the "type"
     * argument with -1 as the default, which matches neither.
     */
    int type;
    private String tab;
    private String itemId;
    private String audioId;
    private List<HotVideoListTypeEntity.HotVideoListTypeItem> items;
    /**
     * Row count reported by the server; the scroll listener loads only while items holds fewer
     * rows than this.
     */
    private int total = 0;
    /**
     * Set when the scroll listener fires and cleared in onSuccess and onFailure, so no second
     * load-more goes out while one is pending.
     */
    private boolean loading = false;
    /**
     * Set when a response comes back with no rows; requestList clears it each time a refresh
     * starts.
     */
    private boolean lastPageReached = false;
    int page;


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.fragment_list, null);
        progressBar = findView(view, R.id.imageProgress);
        gridView = findView(view, R.id.gridView);
        refreshLayout = findView(view, R.id.xrefresh_layout);
        emptyView = findView(view, R.id.empty_view);
        emptyImage = findView(view, R.id.iv_empty);
        emptyDescText = findView(view, R.id.tv_empty_desc);
        retryText = findView(view, R.id.tv_retry);

        return view;
    }

    @Override
    protected void initData() {
        // A fully transparent selector removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        ready = true;
        items = new ArrayList<>();
        refreshLayout.setOpType(2);
        // The "tab" value is sent with every request. "itemID" identifies the category and
        // "audioID" the track, depending on type.
        tab = getArguments().getString("tab");
        type = getArguments().getInt("type", -1);
        itemId = getArguments().getString("itemID");
        audioId = getArguments().getString("audioID");
        // The adapter starts on this empty list. onSuccess passes it the current list through
        // setItems, because a refresh swaps in a new list object.
        adapter = new HotVideoTypeAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        // When the device is offline at start, no request is made and the load-error empty state
        // is shown; a pull-to-refresh can try again.
        if (DeviceUtils.isNetworkConnected()) {
            refreshData();
            Logger.d("VideoListTypeFragment", "initData=> 接口");
        } else {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyImage.setImageResource(R.mipmap.icon_load_error);
            emptyDescText.setText(R.string.net_error);
        }
    }

    public void refreshData() {
        // Resets the end-of-list flags and the toast guard, and sets refreshing so that onSuccess
        // replaces items instead of appending.
        if (ready) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            refreshing = true;
            noMoreData = false;
            noMoreToastShown = false;
            requestList();
        }
    }

    /**
     * 请求数据
     */
    private void requestList() {
        // Clears lastPageReached and asks for rows 0 to 17, the first 18. A type other than 1 or 2
        // sends no request.
        lastPageReached = false;
        if (type == 1) {
            ApiManager.getInstance().getSecondaryProvider().requestAudioVideos(this, 0, 17, audioId, tab);
            Logger.d("VideoListTypeFragment", "调了舞曲列表tab=>" + tab);
        } else if (type == 2) {
            ApiManager.getInstance().getSecondaryProvider().requestCategoryVideos(this, 0, 17, itemId, tab);
            Logger.d("VideoListTypeFragment", "调了舞蹈分类tab=>" + tab);
        }
    }

    @Override
    protected void initListener() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("VideoListTypeFragment", "position=>" + position);
                // Only rows of type HotVideoListTypeItem open the player; any other adapter item
                // is ignored.
                if (parent.getAdapter().getItem(position) instanceof HotVideoListTypeEntity.HotVideoListTypeItem) {
                    HotVideoListTypeEntity.HotVideoListTypeItem item = (HotVideoListTypeEntity.HotVideoListTypeItem) parent.getAdapter().getItem(position);
                    startActivity(new Intent(VideoListTypeFragment.this.getActivity(), VideoPlayerActivity.class).putExtra("video_id", item.video_id));

                }
            }
        });
        refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(XRefreshLayout xRefreshView) {
                // Offline, the refresh is refused with a toast, and the pull indicator is stopped
                // through TimeSliceQueue rather than by a direct call.
                if (DeviceUtils.isNetworkConnected()) {
                    refreshData();
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.network_unavailable);
                    TimeSliceQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.stopRefresh(5);
                        }
                    });
                }
            }

            @Override
            public void onLoadMore(XRefreshLayout xRefreshView) {

            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // isLastItem is only logged; loading is started by the looser test below.
                boolean isLastItem = firstVisibleItem + visibleItemCount == totalItemCount;
                // Fires once fewer than 10 rows lie beyond the visible window. For example, with
                // 36 rows, the first visible at 20 and 8 visible, 28 > 26 loads. It also needs no
                // load pending, no empty page since the last refresh, at least one row held and
                // fewer rows than total.
                if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 10) && !loading && !lastPageReached && items.size() > 0 && items.size() < total) {
                    Logger.d("VideoListTypeFragment", "到底了isLastItem=>" + isLastItem);
                    // Set before branching. In the noMoreData branch no request goes out, so
                    // loading stays true until a later response, such as one from a refresh,
                    // clears it.
                    loading = true;
                    if (noMoreData) {
                        if (!noMoreToastShown) {
                            noMoreToastShown = true;
                            ToastUtils.showShortToast(getActivity(), "没有更多数据");
                        }
                    } else {
                        // loadingMore tells onSuccess to append. The range starts right after the
                        // held rows, so 18 rows gives 18 to 35.
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            ApiManager.getInstance().getSecondaryProvider().requestAudioVideos(VideoListTypeFragment.this, items.size(), items.size() + 18 - 1, audioId, tab);
                            Logger.d("VideoListTypeFragment", "load更多舞曲列表tab=>" + tab);

                        } else if (type == 2) {
                            ApiManager.getInstance().getSecondaryProvider().requestCategoryVideos(VideoListTypeFragment.this, items.size(), items.size() + 18 - 1, itemId, tab);
                            Logger.d("VideoListTypeFragment", "load更多舞蹈分类列表tab=>" + tab);
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int code, String result, Object data) {
        super.onSuccess(code, result, data);
        Logger.d("VideoListTypeFragment", "视频列表_result=>" + result + "\ndata=>" + data);
        progressBar.setVisibility(View.GONE);
        switch (code) {
            // The 1011 and 1013 cases run identical steps, so a change to one has to be made in
            // the other.
            case 1011:
                if (items != null) {
                    HotVideoListTypeEntity entity = (HotVideoListTypeEntity) data;
                    if (entity.isSuccess()) {
                        HotVideoListTypeEntity.HotVideoListTypeData res_data = entity.res_data;
                        List<HotVideoListTypeEntity.HotVideoListTypeItem> list = res_data.list;
                        if (list != null && list.size() > 0) {
                            total = res_data.count;
                            // A page with fewer than 18 rows is taken as the last one, so
                            // noMoreData stops scroll loading even when total is larger.
                            if (list.size() < 18) {
                                noMoreData = true;
                            }
                            // On refresh, the response list itself becomes items and replaces the
                            // old list object; on load-more, the rows are appended. If neither
                            // flag is set, the rows are dropped, though total and noMoreData still
                            // change.
                            if (refreshing) {
                                page = 1;
                                items = list;
                            } else if (loadingMore) {
                                page++;
                                items.addAll(list);
                            }
                        } else {
                            // An empty or missing list always sets lastPageReached. On refresh it
                            // also leaves items empty, and on load-more it sets noMoreData.
                            if (refreshing) {
                                page = 1;
                                items = list != null ? list : new ArrayList<HotVideoListTypeEntity.HotVideoListTypeItem>();
                            } else if (loadingMore) {
                                noMoreData = true;
                            }
                            lastPageReached = true;
                        }

                    }
                }
                if (items != null && items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setOpType(2);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyDescText.setText(R.string.empty_video);
                    emptyImage.setImageResource(R.mipmap.icon_empty);
                    refreshLayout.setOpType(2);

                }
                // Only a refresh clears refreshing and loadingMore here, so loadingMore stays true
                // after a load-more success. Because refreshing is tested before loadingMore
                // above, a later refresh still replaces items.
                if (refreshing) {
                    refreshLayout.stopRefresh(5);
                    refreshing = false;
                    loadingMore = false;
                }
                // setItems is needed because a refresh may have made items a new list object that
                // the adapter does not hold yet.
                adapter.setItems(items);
                // Cleared after both refresh and load-more responses, so the scroll listener can
                // fire again.
                loading = false;
                break;
            // Same steps as 1011, for the other request type's response code.
            case 1013:
                if (items != null) {
                    HotVideoListTypeEntity entity = (HotVideoListTypeEntity) data;
                    if (entity.isSuccess()) {
                        HotVideoListTypeEntity.HotVideoListTypeData res_data = entity.res_data;
                        List<HotVideoListTypeEntity.HotVideoListTypeItem> list = res_data.list;
                        if (list != null && list.size() > 0) {
                            total = res_data.count;
                            if (list.size() < 18) {
                                noMoreData = true;
                            }
                            if (refreshing) {
                                page = 1;
                                items = list;
                            } else if (loadingMore) {
                                page++;
                                items.addAll(list);
                            }
                        } else {
                            if (refreshing) {
                                page = 1;
                                items = list != null ? list : new ArrayList<HotVideoListTypeEntity.HotVideoListTypeItem>();
                            } else if (loadingMore) {
                                noMoreData = true;
                            }
                            lastPageReached = true;
                        }

                    }
                }
                if (items != null && items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setOpType(2);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyDescText.setText(R.string.empty_video);
                    emptyImage.setImageResource(R.mipmap.icon_empty);
                    refreshLayout.setOpType(2);

                }
                if (refreshing) {
                    refreshLayout.stopRefresh(5);
                    refreshing = false;
                    loadingMore = false;
                }
                adapter.setItems(items);
                loading = false;
                break;
        }

    }

    @Override
    public void onFailure(int code, String result) {
        super.onFailure(code, result);
        progressBar.setVisibility(View.GONE);
        // Every failure, whatever its code, clears all three request flags so that both refresh
        // and scroll loading can start again.
        loading = false;
        if (refreshing) {
            refreshLayout.stopRefresh(5);

        }
        refreshing = false;
        loadingMore = false;
        // Rows already shown are kept on failure. Only an empty grid shows an error: with the
        // retry text when the device is online, and with a network message when it is offline.
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (DeviceUtils.isNetworkConnected()) {
                retryText.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.icon_load_error);
                emptyDescText.setText(R.string.empty_video);
            } else {
                emptyDescText.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.mipmap.icon_load_error);
            }
        }
    }

    /**
     * Message 0 appends the list in obj to items and refreshes the adapter; message 1 only hides
     * the spinner.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    List<HotVideoListTypeEntity.HotVideoListTypeItem> items = (List<HotVideoListTypeEntity.HotVideoListTypeItem>) msg.obj;
                    VideoListTypeFragment.this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:

                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("onDestroyView" + this);
    }

}
