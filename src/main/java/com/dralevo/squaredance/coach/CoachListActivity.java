/*
 * Shows a paged list of coaches in a RecyclerView with pull-to-refresh and load-more at the
 * bottom, plus a city label and a search entry. CoachPresenter owns the list data and the paging
 * flags. The adapter wraps the presenter's getCoachList list, so completeRefresh only needs to
 * notify it. The city label opens the city picker, whose result returns through onActivityResult
 * and is passed to setCity. The search entry opens coach search with the presenter's coordinates.
 */
package com.dralevo.squaredance.coach;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarActivity;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.MyScrollRecyclerView;
import com.dralevo.view.SpacingItemDecoration;

/**
 * 教练列表
 */
public class CoachListActivity extends ToolBarActivity implements View.OnClickListener, CoachContract.CoachViewContract {

    private CoachPresenter coachPresenter;
    private CoachListAdapter adapter;
    private TextView emptyDescView;
    private MyScrollRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    /**
     * Package-private, unlike the other views, and bound in initView.
     */
    TextView tvLocation;
    View searchView;

    /**
     * initListener and the click handlers dereference coachPresenter, so it must exist before them.
     */
    @Override
    protected BaseView createPresenter() {
        coachPresenter = new CoachPresenter(this, ServiceFactory.createCityService(), ServiceFactory.getDefaultConfig());
        return coachPresenter;
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_coach_list);
        toolBar.setHeaderTitlesSimple("返回", "教练列表", null);
        initBackButton();

        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);

        tvLocation = (TextView) findView(R.id.tv_location);
        searchView = (View) findView(R.id.view_search);

        recyclerView = (MyScrollRecyclerView) findView(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefershLayout);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        tvLocation.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    /**
     * 初始化监听器、适配器
     */
    @Override
    protected void initListener() {
        // The adapter shares the presenter's list and also receives the presenter itself, so rows
        // can call back into it.
        adapter = new CoachListAdapter(this, coachPresenter.getCoachList(), coachPresenter);

        recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 设置SwipeRefreshLayout控件下拉的目标，位置，大小
        refreshLayout.setProgressViewOffset(true, 0, DeviceUtils.dpToPx(this, 25.0F));
        refreshLayout.setColorSchemeResources(R.color.bg_red_4, R.color.colorPrimary);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // A pull-down asks the presenter to reload. hideLoading later stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coachPresenter.refreshData(false);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Skips the check while a refresh or load-more is already running, so the scroll
                // listener never starts a second concurrent request.
                if (coachPresenter.refreshing || coachPresenter.loadingMore) {
                    return;
                }
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                // Fires only when scrolling has stopped with the last item fully visible. For
                // example, with 20 items, the last completely visible position must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemIndex == layoutManager.getItemCount() - 1) {
                    Logger.d("到底了");
                    // With no more data, reaching the end only sets endReached; no request is
                    // made.
                    if (coachPresenter.noMoreData) {
                        if (!coachPresenter.endReached) {
                            coachPresenter.endReached = true;
                        }
                    } else {
                        coachPresenter.loadMore();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location:
                CityInfo cityInfo = new CityInfo();
                // Passes the presenter's current city, so the picker can show it as the located
                // city.
                cityInfo.city = coachPresenter.cityName;
                cityInfo.id = coachPresenter.cityId;
                ActivityNavigator.startCitySelect(this, cityInfo);
                break;
            case R.id.view_search:
                // The coordinates are sent as strings built with String.valueOf, together with an
                // empty third argument.
                ActivityNavigator.startCoachSearch(this, String.valueOf(coachPresenter.longitude), String.valueOf(coachPresenter.latitude), "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK result that carries data is read as a city
        // choice using the "name" and "cityCode" keys.
        if (RESULT_OK == resultCode && null != data) {
            CityInfo cityInfo = new CityInfo();
            cityInfo.city = data.getStringExtra("name");
            cityInfo.id = data.getStringExtra("cityCode");
            coachPresenter.setCity(cityInfo);
        }
    }

    /**
     * 显示或隐藏加载进度
     */
    @Override
    public void setRefreshing(Boolean start) {
        // Drives the centre progress bar. The swipe spinner is separate and is stopped only by
        // hideLoading.
        if (start) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyHintVisible(Boolean b) {
        if (b) {
            emptyDescView.setVisibility(View.VISIBLE);
        } else {
            emptyDescView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示网络错误、空数据提示
     */
    @Override
    public void showError(int code, String msg) {
        // Codes 1, 2 and 3 all show the load-error icon, and code 4 shows the empty icon. Other
        // codes keep the previous drawable and update only the text.
        if (1 == code) {
            emptyDescView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_load_error, 0, 0);
        } else if (3 == code) {
            emptyDescView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_load_error, 0, 0);
        } else if (2 == code) {
            emptyDescView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_load_error, 0, 0);
        } else if (4 == code) {
            emptyDescView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_empty, 0, 0);
        }
        emptyDescView.setText(msg);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void completeRefresh() {
        // The adapter holds the presenter's list directly, so a notify is enough once the
        // presenter has changed that list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setCityName(String cityName) {
        tvLocation.setText(cityName);
    }

    @Override
    public void setNearby(boolean b) {
        // Forwarded to the adapter, which decides how rows reflect nearby mode.
        adapter.setNearby(b);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        // Maps the generic MessageView loading call onto the centre progress bar, not the swipe
        // spinner.
        setRefreshing(isShow);
    }

}
