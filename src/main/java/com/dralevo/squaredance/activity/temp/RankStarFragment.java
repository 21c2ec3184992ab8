/*
 * Shows a paged star-rank list with the user's own rank in a bottom bar. Pages are fetched through
 * the dance service from ServiceFactory under request code 2058. initData binds RankStarAdapter to
 * rankList and requests the first window. The scroll listener requests the following window when
 * scrolling stops on the last row, gated by loadingMore, noMoreData and totalCount. onSuccess
 * replaces or appends rows and updates the rank bar and empty view, while onFailure shows an error
 * state or a toast; onScrolled measures tracked rows in dp to set stickyVisible.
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
import com.dralevo.squaredance.adapter.RankStarAdapter;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.entity.StarRankNewEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RankStarFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView iconImage;
    private ImageView iconImage1;
    private ImageView iconImage2;
    private RelativeLayout bottomLayout;
    private ProgressBar progressBar;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private TextView retryText;

    private RankStarAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged; it is never reassigned.
     */
    private List<StarRankNewEntity.StarRankNewItem> rankList = new ArrayList<>();
    /**
     * Only compared with 1: while it is 1, the next successful response replaces rankList instead
     * of appending. requestFirstPage resets it, each non-cached success advances it, and a failure
     * leaves it unchanged.
     */
    private int page = 1;
    /**
     * The end value sent with each request is start plus pageSize minus one. For example, 18 rows
     * held gives 18 and 35.
     */
    private int pageSize = 18;
    /**
     * Refreshed on each non-empty success. No page is requested once rankList.size() reaches it.
     */
    private int totalCount;

    /**
     * Becomes true on an empty successful page and is reset only in requestFirstPage.
     */
    private boolean noMoreData = false;
    /**
     * Guards against a second request while one is in flight. It is set just before loadMore and
     * cleared by any 2058 success or failure.
     */
    private boolean loadingMore = false;

    /**
     * Messages sent to this handler are delivered to handleMessage on this fragment.
     */
    private Handler handler = new Handler(this);
    private ImageView bgImage;
    private RelativeLayout rankLayoutTop;

    private int itemHeight = 150;
    /**
     * The dp limit that secondItemTop is tested against in onScrolled.
     */
    private int topThreshold = 55;

    private boolean stickyVisible = false;//true 显示，false 隐藏
    private boolean isScrollIdle = true;
    /**
     * Looked up once in onScrolled and kept afterwards, so measurements keep coming from the same
     * view objects.
     */
    private View firstItemView;
    private View secondItemView;
    private int firstItemTop;
    private int secondItemTop;
    /**
     * Serves as the child-index offset for the second tracked row and as the position past which
     * stickyVisible stays true.
     */
    private int thresholdPosition = 4;
    private RankActivity rankActivity;

    public void setRankActivity(RankActivity rankActivity) {
        this.rankActivity = rankActivity;
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.rank_star_tab, null);
        recyclerView = (RecyclerView) findView(rootView, R.id.listView);

        iconImage = (ImageView) findView(rootView, R.id.iv_icon);
        iconImage1 = (ImageView) findView(rootView, R.id.iv_icon1);
        iconImage2 = (ImageView) findView(rootView, R.id.iv_icon2);
        myRankText = (TextView) findView(rootView, R.id.tv_my_rank);
        operateButton = (Button) findView(rootView, R.id.btn_operate);
        bottomLayout = (RelativeLayout) findView(rootView, R.id.ll_bottom);
        // The bar starts hidden. The success path shows it for logged-in users.
        bottomLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findView(rootView, R.id.imageProgress);
        emptyView = (View) findView(rootView, R.id.empty_view);
        emptyImage = (ImageView) findView(rootView, R.id.iv_empty);
        emptyDescText = (TextView) findView(rootView, R.id.tv_empty_desc);

        retryText = (TextView) findView(rootView, R.id.tv_retry);

        // Looked up in the host activity's layout, which must be in place when this runs;
        // otherwise these fields are null.
        rankLayoutTop = (RelativeLayout) getActivity().findViewById(R.id.ll_type_view);
        bgImage = (ImageView) getActivity().findViewById(R.id.iv_bg);
        return rootView;
    }

    @Override
    protected void initData() {
        // The adapter receives callback as its context and must exist before requestFirstPage,
        // since the callbacks notify it.
        adapter = new RankStarAdapter(callback, rankList);

        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        requestFirstPage();

    }

    private void requestFirstPage() {
        noMoreData = false;
        progressBar.setVisibility(View.VISIBLE);
        page = 1;
        // Asks for the window 0 to 17 for the stored user's id, which requires the user info to be
        // present.
        ServiceFactory.createDanceService().requestStarRank(this, 0, pageSize - 1, UserPrefs.getInstance().getUserInfo().getUserId());

    }

    /**
     * Written only when scrolling goes idle and read by onScrolled, so onScrolled works from the
     * last resting position, starting at 0.
     */
    private int firstVisiblePosition;

    @Override
    protected void initListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Tracked so that onScrolled can skip measuring while the list is not moving.
                isScrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    Logger.d("RankStarFragment", "lastVisibleItem=>" + lastVisibleItem);
                    int totalItemCount = layoutManager.getItemCount();
                    Logger.d("RankStarFragment", "totalItemCount=>" + totalItemCount);

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // load the next page once the last item is reached
                    if (lastVisibleItem == (totalItemCount - 1) && !noMoreData && !loadingMore && rankList.size() > 0 && rankList.size() < totalCount) {
                        // Reached, for example, with 18 rows, totalCount 30 and the last row in
                        // view. With 30 of 30 rows the size test fails, so nothing is requested.
                        Logger.d("RankStarFragment", "明星榜到底了");
                        progressBar.setVisibility(View.VISIBLE);
                        if (DeviceUtils.isNetworkConnected()) {
                            loadingMore = true;
                            Logger.d("RankStarFragment", "明星榜:" + totalCount);
                            loadMore();
                        } else {
                            // Without a network, loadingMore is never set, so stopping at the
                            // bottom again retries the request.
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.showShortToast(callback, R.string.network_error);
                        }

                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At rest with the first tracked row above the top edge, there is nothing new to
                // measure, so measuring waits until scrolling starts.
                if (isScrollIdle && firstItemTop < 0) {
                    return;
                }
                if (firstItemView == null) {
                    // getChildAt counts the currently attached children and gives null when the
                    // index is out of range; a null result is looked up again on a later scroll.
                    firstItemView = recyclerView.getChildAt(firstVisiblePosition);
                }
                if (firstItemView != null) {

                    // Pixel values are turned into dp so they can be compared with topThreshold.
                    firstItemTop = ViewUtils.pxToDp(callback, firstItemView.getTop());
                    itemHeight = ViewUtils.pxToDp(callback, firstItemView.getHeight());


                }
                if (secondItemView == null) {
                    // For example, with a last idle first-visible position of 1, this picks child
                    // index 3; a negative index gives null.
                    secondItemView = recyclerView.getChildAt(thresholdPosition - firstVisiblePosition);
                }
                if (secondItemView != null) {

                    secondItemTop = ViewUtils.pxToDp(callback, secondItemView.getTop());
                    //如果从第二个适配器到顶部的高度差 超过了悬浮窗的高度 就隐藏

                }

                // A secondItemTop of 70 dp exceeds 55 and hides the sticky state; 30 dp shows it.
                if (secondItemTop > topThreshold) {
                    stickyVisible = false;
                } else {
                    stickyVisible = true;
                }
                // Above position 4, this overrides the threshold test and keeps stickyVisible
                // true.
                if (firstVisiblePosition > thresholdPosition) {
                    stickyVisible = true;
                }

            }
        });
    }

    private void loadMore() {
        // Offsets are derived from the current row count, not from page, so each window begins
        // just after the last row held.
        ServiceFactory.createDanceService().requestStarRank(this, rankList.size(), rankList.size() + pageSize - 1, UserPrefs.getInstance().getUserInfo().getUserId());
        Logger.d("RankStarFragment", "加载更多=>" + totalCount);

    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Appends obj, which must be a List, without checking its element type, then
                // refreshes the adapter.
                List rankItems = (List) message.obj;
                rankList.addAll(rankItems);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                break;
        }
        // With false returned, the Handler goes on to its own handleMessage as well.
        return false;
    }

    @Override
    public void onSuccess(int requestCode, String result, Object data) {
        super.onSuccess(requestCode, result, data);
        Logger.d("RankStarFragment", "明星榜_result=>" + result + "\ndata=>" + data);

        // The spinner goes away for any request code, before the switch.
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 2058:

                // An unchecked cast: code 2058 must deliver a StarRankNewEntity.
                StarRankNewEntity entity = (StarRankNewEntity) data;
                if (entity.isSuccess()) {
                    StarRankNewEntity.StarRankNewData res_data = entity.res_data;
                    if (res_data == null || res_data.list == null || res_data.list.size() == 0) {
                        noMoreData = true;
                        // The no-more toast shows only when rankList has more rows than there are
                        // attached child views, for example 36 rows and 9 on screen. A list that
                        // fits on screen gets no toast.
                        if (recyclerView.getChildCount() < rankList.size()) {
                            ToastUtils.showShortToast(callback, getString(R.string.no_more));
                        }
                    } else {
                        List<StarRankNewEntity.StarRankNewItem> list = res_data.list;

                        // Taken as the user's rank and shown through showMyRank.
                        int current_num = res_data.current_num;

                        // Hides the bar for logged-out users and shows it for logged-in users.
                        if (!UserPrefs.getInstance().isLoginState()) {
                            bottomLayout.setVisibility(View.GONE);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                        showMyRank(current_num);
                        emptyView.setVisibility(View.GONE);
                        if (page == 1) {
                            rankList.clear();
                        }
                        totalCount = res_data.count;
                        // A response marked useLastCache leaves page unchanged. If page was still
                        // 1, the next success replaces rankList again instead of appending.
                        if (!entity.useLastCache) {
                            page++;
                        }
                        rankList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Checked after both branches. An empty first load shows the no-data state,
                    // while an empty later page leaves existing rows visible.
                    if (rankList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyDescText.setText(R.string.no_data_moment);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // With rows already listed, a response marked unsuccessful changes nothing
                    // visible; otherwise the load-error state is shown.
                    if (rankList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyDescText.setText(R.string.network_unavailable);
                    }

                }
                adapter.notifyDataSetChanged();
                // Reset on every 2058 outcome, so the bottom-of-list trigger can fire again.
                loadingMore = false;
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String result) {
        super.onFailure(requestCode, result);
        progressBar.setVisibility(View.GONE);
        // The rank bar hides on any failure, even if rows are still listed.
        bottomLayout.setVisibility(View.GONE);
        switch (requestCode) {
            case 2058:
                if (rankList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDescText.setText(R.string.net_error);
                } else {
                    // Rows already shown are kept, and page is left unchanged.
                    ToastUtils.showShortToast(callback, getString(R.string.net_error));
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

    private TextView myRankText;
    private Button operateButton;

    /**
     * Ranks 1 to 3 link to the keep-rank page, 4 to 100 to the improve-rank page, and -1 to the
     * get-ranked page. Other values, such as 0 or 150, leave the label, text and listener from the
     * previous call.
     */
    private void showMyRank(int rank) {
        if (rank > 0 && rank <= 3) {
            myRankText.setText("第" + rank + "名");
            operateButton.setText("如何保持排名？");
            // A fresh listener replaces the one installed by the previous response.
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens WebBannerActivity with ApiConfig.mobileBaseUrl plus a path and a title
                    // as extras.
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
