/*
 * Loads a news list in pages of 8 into an adapter and turns each outcome into either a toast or a
 * full-screen status view. loadFirstPage and loadMore set the refreshing or loadingMore flag and
 * call the news provider. onSuccess tells the replies apart by request code 2007 or 2008, reverses
 * each page and either replaces or extends the list, and showStateView reports the result.
 * onScroll calls loadMore at the end of the list while no request is in flight and more data is
 * expected. getAdapter must be called before any reply arrives, because onSuccess notifies the
 * adapter it creates.
 */
package com.dralevo.squaredance.presenter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.NewsAdapter;
import com.dralevo.squaredance.api3.CommonApi;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.contract.StatusContract;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.entity.NewsActivitiesEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.view.xrefresh.XRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsListPresenter extends BasePresenter implements
        AbsListView.OnScrollListener, StatusContract.StatusBaseView, ResultCallback, XRefreshLayout.OnRefreshListener {

    private StatusContract.StatusView view;
    private CommonApi model;

    public NewsListPresenter(StatusContract.StatusView view, CommonApi model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void onResume() {
        // Opening the list zeroes the news unread count before the base resume runs.
        MessageListDao.setMsgCount("FROM_TYPE_NEWS", 0, null);

        super.onResume();
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object obj) {
        // Reset for every reply, so an earlier error does not carry over into this one.
        errorType = -1;
        view.setLoadingMore(false);

        NewsActivitiesEntity entity = null;
        switch (requestCode) {
            case 2007: // 首页数据

                if (obj != null) {
                    entity = (NewsActivitiesEntity) obj;
                    if (entity != null) {
                        if (entity.isSuccess()) {

                            if (entity.res_data == null || entity.res_data.list == null
                                    || entity.res_data.list.size() <= 0) {
                                errorType = 4;
                            } else {
                                // A first-page reply is applied only while refreshing. The page is
                                // reversed, so the server's last item shows first, and it replaces
                                // the whole list.
                                if (refreshing) {
                                    List<NewsActivitiesEntity.NewsActivityItem> items = entity.res_data.list;
                                    Collections.reverse(items);
                                    this.items.clear();
                                    this.items.addAll(items);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            errorType = 2;
                            errorMessage = entity.msg;
                        }
                    } else {
                        errorType = 3;
                    }
                } else {
                    errorType = 3;
                }

                refreshing = false;
                view.stopLoading();
                break;
            case 2008: // 更多数据

                if (obj != null) {
                    entity = (NewsActivitiesEntity) obj;
                    if (entity != null) {
                        if (entity.isSuccess()) {

                            if (entity.res_data == null || entity.res_data.list == null
                                    || entity.res_data.list.size() <= 0) {
                                errorType = 4;
                                // An empty page ends paging only when it answered a load-more.
                                // With items already shown, type 4 shows nothing, because
                                // showStateView ignores it for a non-empty list.
                                if (loadingMore) {
                                    noMoreData = true;
                                }
                            } else {
                                List<NewsActivitiesEntity.NewsActivityItem> items = entity.res_data.list;
                                // A page shorter than the requested 8 means the data has run out.
                                // For example, 5 items are still appended, and loadMore is not
                                // called again until the next first-page load.
                                if (items.size() < 8) {
                                    noMoreData = true;
                                }
                                if (items.size() > 0) {
                                    Collections.reverse(items);
                                    this.items.addAll(items);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            errorType = 2;
                            errorMessage = entity.msg;
                        }
                    } else {
                        errorType = 3;
                    }
                } else {
                    errorType = 3;
                }

                loadingMore = false;
                view.stopLoading();
                break;
        }
        showStateView(errorType);
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        view.setLoadingMore(false);
        refreshing = false;
        loadingMore = false;
        view.stopLoading();
        showStateView(1);
    }


    private boolean scrolled;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Set on the first scroll-state change and never cleared, so onScroll calls made before
        // the user has scrolled cannot start a load.
        scrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end is reached when the last visible row is the last item: firstVisibleItem 12 plus
        // visibleItemCount 8 is at least totalItemCount 20. An empty list never counts.
        boolean loadMore = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
        if (scrolled && loadMore && !refreshing && !loadingMore) {
            // Once the data is exhausted, reaching the end only records loadMoreRequested and
            // sends no request.
            if (noMoreData) {
                if (!loadMoreRequested) {
                    loadMoreRequested = true;
                }
            } else {
                loadMore();
            }
        }
    }

    @Override
    public void onRefresh(XRefreshLayout xRefreshLayout) {
        loadFirstPage(false);
    }

    @Override
    public void onLoadMore(XRefreshLayout xRefreshLayout) {

    }

    private boolean loadMoreRequested;

    /**
     * Clears noMoreData and loadMoreRequested so paging can resume. The null cursor asks for the
     * first 8 items. Without a network, the network-error state is shown instead.
     */
    public void loadFirstPage(Boolean isPullRefresh) {
        if (DeviceUtils.isNetworkConnected()) {
            view.setStatusViewVisible(false);
            view.setLoadingMore(isPullRefresh);
            refreshing = true;
            noMoreData = false;
            loadMoreRequested = false;
            view.startLoading();
            ApiManager.getInstance().getNewsProvider().getNewsList(this, 8, null);
        } else {
            view.stopLoading();
            showStateView(1);
        }
    }

    public void loadMore() {
        if (DeviceUtils.isNetworkConnected()) {
            view.setStatusViewVisible(false);
            view.setLoadingMore(true);
            loadingMore = true;
            view.startLoading();

            // The cursor is the article_id of the last item shown, which after reversal is the
            // first item of the latest page as the server sent it; it is null for an empty list.
            String bcinfoId = null;
            if (!items.isEmpty()) {
                bcinfoId = items.get(items.size() - 1).article_id;
            }
            ApiManager.getInstance().getNewsProvider().getMoreNewsList(this, 8, bcinfoId);
        } else {
            view.stopLoading();
            showStateView(1);
        }
    }


    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;
    private ArrayList<NewsActivitiesEntity.NewsActivityItem> items = new ArrayList<NewsActivitiesEntity.NewsActivityItem>();
    private NewsAdapter adapter;

    public BaseAdapter getAdapter() {
        // view must be a Context for this cast. Each call builds a new adapter over the same items
        // list, and only the latest one is notified.
        adapter = new NewsAdapter((Context) view, items);

        return adapter;
    }

    private String errorMessage;
    // -1 正常，1 网络异常，2 服务端返回错误，3 服务器异常，4 没有数据
    private int errorType = -1;

    /**
     * With items on screen, errors become short messages and the status view stays hidden. With an
     * empty list, the status view shows an icon and text, and type 4 shows the empty icon.
     * errorMessage is cleared afterwards, so a server message appears once.
     */
    private void showStateView(int type) {
        view.setLoadingMore(false);
        if (items.size() > 0) {
            view.setStatusViewVisible(false);
            switch (type) {
                case 1:
                    view.showMessage("网络异常");
                    break;
                case 2:
                    view.showMessage(errorMessage);
                    break;
                case 3:
                    view.showMessage("服务器异常");
                    break;
                default:
                    break;
            }
        } else {
            view.setStatusViewVisible(true);
            switch (type) {
                case 1:
                    view.showStatus(R.mipmap.icon_load_error, "网络异常");
                    break;
                case 2:
                    view.showStatus(R.mipmap.icon_load_error, errorMessage);
                    break;
                case 3:
                    view.showStatus(R.mipmap.icon_load_error, "服务器异常");
                    break;
                case 4:
                    view.showStatus(R.mipmap.icon_empty, "没有数据");
                    break;
                default:
                    break;
            }
        }
        errorMessage = "";
    }

}
