/*
 * Shows a news list. It builds a NewsListPresenter around the coach service, hands the presenter's
 * adapter to the ListView, and registers the presenter as both the refresh and the scroll listener
 * before asking it for the first page. The presenter reports back through the StatusView methods,
 * which toggle a progress bar, the refresh layout's op type and an empty-state text with an icon.
 */
package com.dralevo.squaredance.message.news;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarActivity;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.StatusContract;
import com.dralevo.squaredance.presenter.NewsListPresenter;
import com.dralevo.view.xrefresh.XRefreshLayout;

/**
 * 资讯活动界面
 */
public class NewsActivity extends ToolBarActivity implements StatusContract.StatusView {
    private ListView listView;
    private XRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView emptyDescView;
    NewsListPresenter presenter;

    /**
     * Assigns the field as a side effect. initListener reads presenter, so it depends on this
     * having run first.
     */
    @Override
    protected BaseView createPresenter() {
        return presenter = new NewsListPresenter(this,
                ServiceFactory.createCoachService());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_news);
        toolBar.setHeaderTitlesSimple("返回", "资讯活动", null);
        initBackButton();

        listView = (ListView) findView(R.id.listview);
        refreshLayout = (XRefreshLayout) findView(R.id.xrefresh_layout);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // loadFirstPage is called last, after the adapter and both listeners are in place.
        listView.setAdapter(presenter.getAdapter());
        refreshLayout.setOnRefreshListener(presenter);

        listView.setOnScrollListener(presenter);
        presenter.loadFirstPage(Boolean.valueOf(true));
    }

    @Override
    public void setLoadingMore(Boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopLoading() {
        // Any exception from stopRefresh is swallowed, so the op type is still set to 2
        // afterwards. startLoading sets it to 1.
        try {
            refreshLayout.stopRefresh(5);
        } catch (Exception e) {
        }
        refreshLayout.setOpType(2);
    }

    @Override
    public void startLoading() {
        refreshLayout.setOpType(1);
    }

    @Override
    public void setStatusViewVisible(Boolean isEmpty) {
        if (isEmpty) {
            emptyDescView.setVisibility(View.VISIBLE);
        } else {
            emptyDescView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showStatus(int resId, String text) {
        // resId goes in the top slot, and the three zeros mean no drawable on the other sides.
        emptyDescView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        emptyDescView.setText(text);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        // Same as setLoadingMore: the progress bar is shown or hidden.
        setLoadingMore(isShow);
    }
}
