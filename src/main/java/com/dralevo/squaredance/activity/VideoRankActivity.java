/*
 * Sets up a grid of ranked videos inside a refresh layout, with a search bar as its header and an
 * empty-state view, but loads no data. The adapter gets null, and the only actions log the display
 * metrics and click positions.
 */
package com.dralevo.squaredance.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.VideoRankAdapter;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.xrefresh.XRefreshLayout;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class VideoRankActivity extends BaseActivity {

    ToolBarView toolbar;
    XRefreshLayout refreshLayout;
    LinearLayout emptyView;
    LinearLayout searchBar;
    TextView emptyDesc;
    TextView retryText;
    ImageView emptyImage;
    ProgressBar progressBar;
    GridViewWithHeaderAndFooter gridView;

    VideoRankAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_xgridview);
        toolbar = findView(R.id.toolbar);
        refreshLayout = findView(R.id.xrefresh_layout);
        emptyView = findView(R.id.empty_view);
        emptyDesc = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        retryText = (TextView) emptyView.findViewById(R.id.tv_retry);
        emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty);
        progressBar = findView(R.id.progressbar);

        // Inflated without a parent and added as a header here in initView, before initData calls
        // setAdapter, which is the order this grid view needs for headers to be included in its
        // adapter.
        searchBar = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_search_bar, null);
        gridView = findView(R.id.phgridview);
        gridView.addHeaderView(searchBar);
    }

    @Override
    protected void initData() {
        // Built with null data, so no list of items is given to the grid here.
        adapter = new VideoRankAdapter(this, null);
        gridView.setAdapter(adapter);
        toolbar.setTextTitleCenter("热门视频");

        // Logs the density and the height and width in pixels, fetching the metrics once for each
        // value.
        Logger.d("density:" + ViewUtils.getDisplayMetrics(this).density + ",heightPixels:" + ViewUtils.getDisplayMetrics(this).heightPixels + ",widthPixels:" + ViewUtils.getDisplayMetrics(this)
                .widthPixels);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks only log the position and the header's measured height; nothing is
                // opened.
                Logger.d("position:" + position + ",ll_search_bar.getHeight:" + searchBar.getHeight());
            }
        });
    }
}
