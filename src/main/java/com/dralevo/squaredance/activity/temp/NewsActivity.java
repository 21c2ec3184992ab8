/*
 * Shows a pull-to-load list of news articles backed by newsItems, which is handed to
 * NewsListAdapter and changed in place before each notifyDataSetChanged. initView builds the views
 * and the adapter that initData and initListener use, so it has to run first. initData requests
 * the first list. A pull gesture either requests more news using the first article's id or, when
 * the list is empty, repeats the first request. Replies come back through onSuccess and onFailure,
 * keyed by apiId: 2007 replaces the whole list and scrolls to its end, and 2008 prepends the new
 * items and scrolls to a position past them.
 */
package com.dralevo.squaredance.activity.temp;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dralevo.pulltorefresh.PullToLoadingListView;
import com.dralevo.pulltorefresh.PullToRefreshBase;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.NewsListAdapter;
import com.dralevo.squaredance.helper.StatisticsHelper;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.net.ApiManager;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends ToolBarBaseActivity {
    private ArrayList<NewsActivitiesEntity.NewsActivityItem> newsItems = new ArrayList<NewsActivitiesEntity.NewsActivityItem>();
    private String latestArticleId;
    private PullToLoadingListView pullListView;
    private NewsListAdapter adapter;

    /**
     * Sent unchanged with every list request; nothing here changes it.
     */
    private int pageIndex = 2;
    private boolean loading = false;
    private String newsType;

    //补充数据
    public void prependNews(List<NewsActivitiesEntity.NewsActivityItem> newsList) {
        // Null or empty lists are ignored, so the adapter is not notified for nothing. addAll at
        // index 0 keeps the incoming order: putting [a, b] in front of [c] gives [a, b, c].
        if (newsList != null && newsList.size() > 0) {
            newsItems.addAll(0, newsList);
            adapter.notifyDataSetChanged();
        }
    }

    private ProgressBar progressBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_news);
        progressBar = findView(R.id.imageProgress);
        toolBar.setHeaderTitlesSimple("返回", "资讯活动", null);

        initCommonViews();

        pullListView = findView(R.id.lv_news);
        adapter = new NewsListAdapter(this, newsItems, newsType);
        pullListView.setAdapter(adapter);

        Logger.d("NewsActivity", "走了 外层adapter");
    }

    @Override
    protected void initData() {
        // 请求数据
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getNewsApi().requestNewsList(this, pageIndex, 1, null, null);
    }

    @Override
    protected void initListener() {
        // 监听事件
        pullListView.setAdapter(adapter);
        ((ListView) pullListView.getRefreshableView()).setSelection(adapter.getCount());
        // On a pull, the article_id of the item at index 0 is sent with requestMoreNews. With no
        // items there is no id to send, so the initial list request is repeated instead. In both
        // cases the progress bar is shown here and hidden again in onSuccess or onFailure.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (newsItems.size() > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    String latestId = newsItems.get(0).article_id;
                    ApiManager.getInstance().getNewsApi().requestMoreNews(NewsActivity.this, pageIndex, 1, latestId, "1");

                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    ApiManager.getInstance().getNewsApi().requestNewsList(NewsActivity.this, pageIndex, 1, null, null);
                }

                // The header is measured on the first refresh. While headHeight stays 0, each
                // later refresh tries again. The 2008 branch of onSuccess uses headHeight as its
                // scroll offset.
                if (headHeight == 0) {
                    measureHeadView();
                }
            }
        });
    }

    private View headView;
    private int headHeight;

    /**
     * Adds a one-shot layout listener to the pull header. On the first layout pass the listener
     * removes itself and records the header's height, because getHeight returns 0 until the view
     * has been laid out.
     */
    public void measureHeadView() {
        headView = pullListView.getHeadView();
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headHeight = headView.getHeight();
            }
        });
    }


    @Override
    public void onFailure(int apiId, String msg) {
        super.onFailure(apiId, msg);

        ToastUtils.show(this, R.string.network_error);
        progressBar.setVisibility(View.GONE);

        // For apiId 2007 and 2008 the pull indicator is reset so it does not stay in its
        // refreshing state after an error. Other ids only get the toast and the hidden progress
        // bar.
        switch (apiId) {
            case 2007:
                pullListView.onRefreshComplete();
                break;
            case 2008:
                pullListView.onRefreshComplete();
                break;

        }

    }

    @Override
    protected void onResume() {
        // The visit is recorded before super.onResume runs.
        StatisticsHelper.record("FROM_TYPE_NEWS", 0, null);
        super.onResume();
    }

    @Override
    public void onSuccess(int apiId, String msg, Object time) {
        super.onSuccess(apiId, msg, time);
        Logger.d("NewsActivity", "资讯列表==>" + msg);

        progressBar.setVisibility(View.GONE);

        switch (apiId) {
            case 2007:
                pullListView.onRefreshComplete();
                // Any exception here, such as one from a null res_data, skips the rest of this
                // branch.
                try {
                    NewsActivitiesEntity newsItemEntity = (NewsActivitiesEntity) time;
                    List<NewsActivitiesEntity.NewsActivityItem> tmpList = newsItemEntity.res_data.list;
                    if (tmpList != null && tmpList.size() > 0) {
                        // latestArticleId keeps the first item's id from a full load. Pulls read
                        // the id from newsItems instead.
                        latestArticleId = tmpList.get(0).article_id;
                    }

                    // A null list leaves newsItems as it was, while an empty list clears it. After
                    // notifying the adapter, the selection moves to adapter.getCount(), the end of
                    // the list.
                    if (tmpList != null) {
                        newsItems.clear();
                        newsItems.addAll(tmpList);
                    }
                    adapter.notifyDataSetChanged();

                    ((ListView) pullListView.getRefreshableView()).setSelection(adapter.getCount());
                } catch (Exception e) {

                }
                break;


            case 2008:
                try {
                    NewsActivitiesEntity newsItemEntity = (NewsActivitiesEntity) time;
                    List<NewsActivitiesEntity.NewsActivityItem> newsItemList = newsItemEntity.res_data.list;
                    // prependNews ignores null or empty lists, so in that case the only effect is
                    // the no-more-data toast.
                    prependNews(newsItemList);

                    if (newsItemList != null && newsItemList.size() > 0) {
                        pullListView.getHeadView().setVisibility(View.GONE);
                    } else {
                        ToastUtils.showShortToast(this, "没有更多数据");
                    }
                    pullListView.onRefreshComplete();

                    // Moves the selection to position size + 1, placed headHeight pixels from the
                    // top. With 5 new items that is position 6, beyond the rows just inserted. If
                    // the header has not been measured yet, the offset is 0.
                    if (newsItemList != null && newsItemList.size() > 0) {
                        ((ListView) pullListView.getRefreshableView()).setSelectionFromTop(newsItemList.size() + 1, headHeight);
                    }

                } catch (Exception e) {

                }
                break;
        }
    }

}
