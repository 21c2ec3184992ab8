/*
 * Shows a ranked video list in a vertical RecyclerView, fetched in pages of 18 rows from the
 * secondary API provider and appended to one items list that the adapter reads. initData wires up
 * the adapter and requests the first range. The scroll listener asks for the next range once the
 * last row is on screen. onSuccess and onFailure, for code 2031, update the list, the page counter
 * and the empty view. The loadingMore, noMore and totalCount fields are shared by these paths and
 * decide whether another page may be requested.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.RankVideoAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.entity.RankVideoEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频榜列表
 */
public class RankVideoFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private TextView retryText;
    private RelativeLayout typeLayout;
    private RankActivity activity;
    private RankVideoAdapter adapter;
    /**
     * Set while a next-page request is pending, so the scroll listener does not send a second one.
     */
    private boolean loadingMore = false;
    /**
     * Row total reported by the server; the scroll listener stops loading once items holds this
     * many.
     */
    private int totalCount;
    /**
     * Set when a successful response carries no rows; only requestPage clears it, so until then
     * scrolling loads nothing more.
     */
    private boolean noMore = false;
    /**
     * While this is 1, onSuccess clears items before adding, so the first page's response replaces
     * whatever rows were shown.
     */
    private int page = 1;
    /**
     * Rows per next-page request; the first request's range, 0 to 17, also spans 18.
     */
    private int pageSize = 18;
    private List<RankVideoEntity.RankVideoItem> items = new ArrayList<>();
    private Handler handler = new Handler(this);

    public void setActivity(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    protected View createView() {
        View v = inflater.inflate(R.layout.rank_video_tab, null);
        recyclerView = findView(v, R.id.listView);
        progressBar = findView(v, R.id.imageProgress);
        emptyView = findView(v, R.id.empty_view);
        emptyImage = findView(v, R.id.iv_empty);
        emptyDescText = findView(v, R.id.tv_empty_desc);
        retryText = findView(v, R.id.tv_retry);

        // Looked up in the host activity's view tree, not this fragment's, so the fragment must
        // already be attached.
        typeLayout = (RelativeLayout) getActivity().findViewById(R.id.ll_type_view);
        return v;
    }

    @Override
    protected void initData() {
        // The adapter reads this same list object, which is why the code changes items in place
        // and then calls notifyDataSetChanged.
        adapter = new RankVideoAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        requestPage();
    }

    /**
     * 请求数据
     */
    private void requestPage() {
        // Resets paging: noMore is cleared and page goes back to 1 so the response replaces any
        // rows. The range 0 to 17 asks for the first 18 rows.
        noMore = false;
        progressBar.setVisibility(View.VISIBLE);
        page = 1;
        ApiManager.getInstance().getSecondaryProvider().requestRankVideos(this, 0, 17, "1");

    }

    @Override
    protected void initListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                switch (newState) {
                    // 不滚动
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //获取屏幕上最后一个可见的ITEM position
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        Logger.d("RankVideoFragment", "lastVisibleItem=>" + lastVisibleItem);
                        int totalItemCount = layoutManager.getItemCount();
                        Logger.d("RankVideoFragment", "totalItemCount=>" + totalItemCount);
                        //判断是否滚动到底部

                        if (lastVisibleItem == (totalItemCount - 1) && !noMore && !loadingMore && items.size() > 0 && items.size() < totalCount) {
                            Logger.d("RankVideoFragment", "视频榜到底了");
                            progressBar.setVisibility(View.VISIBLE);
                            if (DeviceUtils.isNetworkConnected()) {
                                // Set only when a request goes out; onSuccess and onFailure
                                // clear it.
                                loadingMore = true;
                                Logger.d("RankVideoFragment", "视频榜:" + totalCount);
                                loadNextPage();
                            } else {
                                // Offline: the spinner is hidden and loadingMore stays false, so a
                                // later scroll can load again.
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showShortToast(callback, R.string.network_error);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    private void loadNextPage() {
        // Requests the range that starts right after the held rows: with 18 rows it asks for 18 to
        // 35, and with 36 rows for 36 to 53.
        ApiManager.getInstance().getSecondaryProvider().requestRankVideos(this, items.size(), items.size() + pageSize - 1, "1");
        Logger.d("RankVideoFragment", "加载更多=>" + totalCount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int code, String result, Object data) {
        super.onSuccess(code, result, data);
        Logger.d("RankVideoFragment", "明星榜_result=>" + result + "\ndata=>" + data);
        progressBar.setVisibility(View.GONE);
        switch (code) {
            case 2031:
                final RankVideoEntity videoEntity = (RankVideoEntity) data;
                if (videoEntity.isSuccess()) {
                    final RankVideoEntity.RankVideoData res_data = videoEntity.res_data;
                    if (res_data != null && res_data.list != null && res_data.list.size() != 0) {
                        List<RankVideoEntity.RankVideoItem> list = res_data.list;

                        emptyView.setVisibility(View.GONE);
                        if (page == 1) {
                            items.clear();
                        }
                        // totalCount is taken from every response that has rows and gates further
                        // loads in the scroll listener.
                        totalCount = res_data.count;

                        // A cached response does not advance page. So when a cached first page is
                        // shown, page stays 1 and the next fresh response clears and replaces it
                        // instead of appending.
                        if (!videoEntity.useLastCache) {
                            page++;
                        }
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing list marks the end. The toast shows only when more
                        // rows are held than the RecyclerView has child views, that is, when the
                        // rows do not all fit on screen at once.
                        noMore = true;
                        if(recyclerView.getChildCount() < items.size()) {
                            ToastUtils.showShortToast(callback, getString(R.string.no_more));
                        }
                    }
                    // The empty state is checked again after every successful parse, whether or
                    // not rows came back.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyDescText.setText(R.string.no_data_moment);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A response marked unsuccessful changes nothing while rows are shown; only an
                    // empty list gets the load-error state.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyDescText.setText(R.string.network_unavailable);
                    }
                }
                adapter.notifyDataSetChanged();
                // Cleared after both outcomes so the next scroll to the bottom can request again.
                loadingMore = false;
                break;
        }

    }

    @Override
    public void onFailure(int code, String result) {
        super.onFailure(code, result);
        progressBar.setVisibility(View.GONE);
        switch (code) {
            case 2031:
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDescText.setText(R.string.net_error);

                } else {
                    // With items already shown, a failure shows a toast, and the items stay and
                    // are kept as the first page.
                    ToastUtils.showShortToast(callback, getString(R.string.net_error));
                    // Moving page off 1 means the next successful response appends to these rows
                    // instead of clearing them.
                    if (page == 1) {
                        page++;
                    }
                }
                loadingMore = false;
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 carries a list of rows in obj to append; message 1 only hides the spinner.
        switch (msg.what) {
            case 0:
                List<RankVideoEntity.RankVideoItem> items = (List<RankVideoEntity.RankVideoItem>) msg.obj;
                this.items.addAll(items);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
            case 1:

                progressBar.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
