/*
 * Shows a paged dance-rank list in a RecyclerView, with a bottom bar holding the user's own rank.
 * initData binds the adapter to rankList and requests the first window. The scroll listener
 * requests the next window when scrolling stops on the last row. onSuccess and onFailure handle
 * request code 2033: they merge rows into rankList, switch the empty view and clear loadingMore,
 * which keeps page requests from overlapping. onScrolled measures tracked rows in dp to set
 * stickyVisible. createView must run before initData, because the request and its callbacks use
 * the views it looks up.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.adapter.RankDanceAdapter;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.entity.DanceRankEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RankDanceFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {

    private RecyclerView recyclerView;


    private RelativeLayout bottomLayout;
    private ProgressBar progressBar;


    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private TextView retryText;


    private RankDanceAdapter adapter;

    /**
     * The adapter is built over this same list object. Rows change on screen only when this list
     * is changed in place and notifyDataSetChanged follows; assigning a new list here would leave
     * the adapter on the old one.
     */
    private List<DanceRankEntity.DanceRankItem> rankList = new ArrayList<>();

    /**
     * Only the value 1 is tested. While page is 1, the next successful response replaces rankList
     * instead of appending to it. requestFirstPage resets it, and each non-cached response, or a
     * failed request while rows are shown, advances it.
     */
    private int page = 1;

    /**
     * Each request sends a start and an end value, with the end set to start plus pageSize minus
     * one. For example, 18 rows held gives 18 and 35.
     */
    private int pageSize = 18;
    /**
     * Taken from every non-empty success. The scroll listener stops asking for more once rankList
     * holds this many rows.
     */
    private int totalCount;

    /**
     * Set when a successful response carries no rows, and cleared only by requestFirstPage. While
     * it is true, the scroll listener sends no request.
     */
    private boolean noMoreData = false;

    /**
     * True from the moment loadMore is called until a 2033 success or failure arrives. This stops
     * a second stop at the bottom from sending a duplicate request.
     */
    private boolean loadingMore = false;
    private ImageView bgImage;

    /**
     * Built with this fragment as its callback, so messages sent to it arrive in handleMessage
     * below.
     */
    private Handler handler = new Handler(this);

    private RelativeLayout typeViewLayout;

    private int itemHeight = 150;
    /**
     * Compared with secondItemTop in onScrolled: a tracked row whose top lies more than this many
     * dp down sets stickyVisible false.
     */
    private int topThreshold = 55;

    private boolean stickyVisible = false;
    private boolean isScrollIdle = true;
    /**
     * Both views are cached by the first non-null lookup in onScrolled and are not cleared
     * afterwards, so later measurements read the same view objects.
     */
    private View firstItemView;
    private View secondItemView;
    private int firstItemTop;
    private int secondItemTop;
    /**
     * Used both as the child-index offset for the second tracked row and as the first-visible
     * position past which stickyVisible is forced true.
     */
    private int thresholdPosition = 4;
    private RankActivity rankActivity;

    public void setRankActivity(RankActivity rankActivity) {
        this.rankActivity = rankActivity;
    }

    @Override
    protected View createView() {
        // With a null parent, the layout params on the tab layout's root are not applied against a
        // container.
        View rootView = inflater.inflate(R.layout.rank_dance_tab, null);
        recyclerView = (RecyclerView) findView(rootView, R.id.listView);

        myRankText = (TextView) findView(rootView, R.id.tv_my_rank);
        operateButton = (Button) findView(rootView, R.id.btn_operate);
        bottomLayout = (RelativeLayout) findView(rootView, R.id.ll_bottom);

        progressBar = (ProgressBar) findView(rootView, R.id.imageProgress);
        emptyView = (View) findView(rootView, R.id.empty_view);
        emptyImage = (ImageView) findView(rootView, R.id.iv_empty);
        emptyDescText = (TextView) findView(rootView, R.id.tv_empty_desc);

        retryText = (TextView) findView(rootView, R.id.tv_retry);

        // These two views belong to the host activity's layout rather than this tab. The
        // activity's content must already be set when this runs, or findViewById returns null.
        typeViewLayout = (RelativeLayout) getActivity().findViewById(R.id.ll_type_view);
        bgImage = (ImageView) getActivity().findViewById(R.id.iv_bg);
        return rootView;
    }

    @Override
    protected void initData() {
        // The adapter must exist before requestFirstPage, because the response callbacks call
        // notifyDataSetChanged on it.
        adapter = new RankDanceAdapter(getActivity(), rankList);

        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        requestFirstPage();

    }

    private void requestFirstPage() {
        noMoreData = false;
        progressBar.setVisibility(View.VISIBLE);
        page = 1;
        // Requests the window 0 to 17. The user id is read from stored user info, so that info
        // must be present before the first load.
        ApiManager.getInstance().getSecondaryProvider().requestDanceRank(this, 0, pageSize - 1, "1", UserPrefs.getInstance().getUserInfo().getUserId());

    }


    @Override
    protected void initListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated only when scrolling comes to rest. onScrolled therefore works from the last
            // idle position, which starts at 0.
            public int firstVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Recorded for onScrolled, which uses it to skip measuring while the list is at
                // rest.
                isScrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // load the next page once the last item is reached
                    if (lastVisibleItem == (totalItemCount - 1) && !noMoreData && !loadingMore && rankList.size() > 0 && rankList.size() < totalCount) {
                        // Reached, for example, with 18 rows held, totalCount 40 and the last row
                        // visible. At 40 of 40 rows, the size check blocks further requests even
                        // before an empty page arrives.
                        Logger.d("RankDanceFragment", "舞队榜到底了");
                        progressBar.setVisibility(View.VISIBLE);
                        if (DeviceUtils.isNetworkConnected()) {
                            loadingMore = true;
                            Logger.d("RankDanceFragment", "舞队榜:" + totalCount);
                            loadMore();
                        } else {
                            // Offline, the spinner is hidden again and loadingMore stays false, so
                            // the next stop at the bottom tries again.
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showShortToast(callback, R.string.network_error);
                        }

                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While idle, a negative firstItemTop means the first tracked row sits above the
                // top edge. In that case the measuring below is skipped until scrolling resumes.
                if (isScrollIdle && firstItemTop < 0) {
                    return;
                }
                if (firstItemView == null) {
                    // getChildAt indexes the child views currently attached to the RecyclerView
                    // and returns null when the index is out of range. On null, the lookup is
                    // tried again on the next scroll event.
                    firstItemView = recyclerView.getChildAt(firstVisiblePosition);
                }
                if (firstItemView != null) {

                    // Converted from pixels to dp so these values compare directly with
                    // topThreshold.
                    firstItemTop = ViewUtils.pxToDp(callback, firstItemView.getTop());
                    itemHeight = ViewUtils.pxToDp(callback, firstItemView.getHeight());


                }
                if (secondItemView == null) {
                    // The index is thresholdPosition minus the last idle first-visible position.
                    // For example, 4 minus 0 picks the fifth attached child; a negative index
                    // yields null.
                    secondItemView = recyclerView.getChildAt(thresholdPosition - firstVisiblePosition);
                }
                if (secondItemView != null) {

                    secondItemTop = ViewUtils.pxToDp(callback, secondItemView.getTop());
                    //如果从第二个适配器到顶部的高度差 超过了悬浮窗的高度 就隐藏

                }

                // Example: a secondItemTop of 80 dp is past 55, so stickyVisible becomes false; at
                // 40 dp it becomes true.
                if (secondItemTop > topThreshold) {
                    stickyVisible = false;
                } else {
                    stickyVisible = true;
                }
                // Once the last idle first-visible position is above 4, stickyVisible is true
                // whatever secondItemTop holds.
                if (firstVisiblePosition > thresholdPosition) {
                    stickyVisible = true;
                }

            }
        });
    }

    private void loadMore() {
        // The offsets come from rankList.size(), not from page, so the window always starts right
        // after the rows already held.
        ApiManager.getInstance().getSecondaryProvider().requestDanceRank(this, rankList.size(), rankList.size() + pageSize - 1, "1", UserPrefs.getInstance().getUserInfo().getUserId());
        Logger.d("RankDanceFragment", "加载更多=>" + totalCount);

    }

    @Override
    public void onSuccess(int requestCode, String result, Object data) {
        super.onSuccess(requestCode, result, data);
        Logger.d("RankDanceFragment", "明星榜_result=>" + result + "\ndata=>" + data);

        // Hidden for every request code, before the switch.
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 2033:

                // The cast is unchecked, so the provider must deliver a DanceRankEntity for code
                // 2033.
                DanceRankEntity entity = (DanceRankEntity) data;
                if (entity.isSuccess()) {
                    DanceRankEntity.DanceRankData res_data = entity.res_data;
                    if (res_data == null || res_data.list == null || res_data.list.size() == 0) {
                        noMoreData = true;
                        // The no-more toast appears only when rankList holds more rows than there
                        // are attached child views, for example 36 rows with 9 on screen. A short
                        // list that fits on screen stays silent.
                        if (recyclerView.getChildCount() < rankList.size()) {
                            ToastUtils.showShortToast(callback, getString(R.string.no_more));
                        }
                    } else {
                        List<DanceRankEntity.DanceRankItem> list = res_data.list;

                        int current_num = res_data.current_num;
                        // The first row's num is handed to showMyRank together with current_num,
                        // which becomes the rank shown.
                        String num = list.get(0).num;

                        if (UserPrefs.getInstance().isLoginState()) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                        showMyRank(num, current_num);
                        emptyView.setVisibility(View.GONE);
                        if (page == 1) {
                            rankList.clear();
                        }
                        totalCount = res_data.count;
                        if (!entity.useLastCache) {
                            page++;
                        }
                        rankList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // This runs after both branches. An empty first response shows the no-data
                    // state, while an empty later page keeps the rows already shown.
                    if (rankList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyDescText.setText(R.string.no_data_moment);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A response marked unsuccessful shows the load-error state only when nothing
                    // is listed. With rows present, nothing visible changes.
                    if (rankList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyDescText.setText(R.string.network_unavailable);
                    }

                }
                adapter.notifyDataSetChanged();
                // Cleared on every 2033 outcome, which re-enables the bottom-of-list trigger.
                loadingMore = false;
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String result) {
        super.onFailure(requestCode, result);
        progressBar.setVisibility(View.GONE);
        // The rank bar is hidden on any failure, even when rows remain listed.
        bottomLayout.setVisibility(View.GONE);
        switch (requestCode) {
            case 2033:
                if (rankList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDescText.setText(R.string.net_error);
                } else {
                    // With rows already shown, a failed page shows a toast, and the rows stay
                    // and are kept as the first page.
                    ToastUtils.showShortToast(callback, getString(R.string.network_error));
                    if (page == 1) {
                        page++;
                    }
                }
                loadingMore = false;
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:

                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The obj field must hold a List; it is appended to rankList as is. The raw List
                // cast does not check the element type.
                List rankItems = (List) message.obj;
                rankList.addAll(rankItems);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    private TextView myRankText;

    private Button operateButton;

    /**
     * Maps rank to the label, the button text and the help page the button opens. Ranks 1 to 3
     * open the keep-rank page, 4 to 100 the improve-rank page, and -1 the get-ranked page. Any
     * other value, such as 0 or 101, leaves the label, text and listener from the previous call in
     * place.
     */
    private void showMyRank(String num, int rank) {

        if (rank > 0 && rank <= 3) {
            Logger.d("RankDanceFragment", "list != null 0");
            // For example, rank 2 shows 第2名.
            myRankText.setText("第" + rank + "名");
            operateButton.setText("如何保持排名？");
            // Each call installs a new listener, replacing the one set by the previous response.
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is ApiConfig.mobileBaseUrl plus a path, passed with a title as
                    // extras to WebBannerActivity.
                    startActivity(new Intent(callback, WebBannerActivity.class).putExtra("info_url", ApiConfig.mobileBaseUrl + "web/keepRank").putExtra("title", "如何保持排名"));
                }
            });
        } else if (rank >= 4 && rank <= 100) {
            myRankText.setText("第" + rank + "名");
            operateButton.setText("如何提升排名？");
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(callback, WebBannerActivity.class).putExtra("info_url", ApiConfig.mobileBaseUrl + "web/improveRank").putExtra("title", "如何提升排名"));
                }
            });

        } else if (rank == -1) {
            myRankText.setText("未上榜");
            operateButton.setText("我要上榜");
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(callback, WebBannerActivity.class).putExtra("info_url", ApiConfig.mobileBaseUrl + "web/rank").putExtra("title", "我要上榜"));
                }
            });

        }
    }

}
