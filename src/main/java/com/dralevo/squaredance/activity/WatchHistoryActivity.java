/*
 * Shows the locally stored watch history in a grid, opens VideoPlayerActivity for a tapped entry,
 * and empties the history after the user confirms through the toolbar's right button. Loading and
 * clearing both go through VideoWatchDao. Their callbacks update historyList, the list the adapter
 * holds, then call updateEmptyView so the empty message matches the list. A swipe from the left
 * screen edge takes the activity away.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.MyVideoAdapter2;
import com.dralevo.squaredance.bean.VideoWatch;
import com.dralevo.squaredance.db.VideoWatchDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.swipeback.SwipeBackLayout;
import com.dralevo.view.swipeback.app.SwipeBackBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史
 */
public class WatchHistoryActivity extends SwipeBackBaseActivity implements ToolBarView.OnHeaderItemClickListener {


    ToolBarView toolbar;
    GridView gridView;
    MyVideoAdapter2 adapter;
    View emptyView;
    ImageView emptyImage;
    TextView emptyDesc;

    /**
     * One DAO serves both the initial load and the clear action.
     */
    VideoWatchDao historyManager = new VideoWatchDao();

    /**
     * Handed to the adapter in initData; the callbacks change it in place so the adapter keeps
     * seeing it.
     */
    private List<VideoWatch> historyList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gridview);
        gridView = findView(R.id.gridview);
        toolbar = findView(R.id.toolbar);

        toolbar.setHeaderTitlesSimple("返回", getString(R.string.watch_history), "清空");
        // Only the right button is wired to this activity, so onHeaderItemClick does not check
        // which view was tapped.
        toolbar.setOnClickRight(this);

        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
        emptyDesc = findView(R.id.tv_empty_desc);


        // swipe back from the left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    protected void initData() {
        adapter = new MyVideoAdapter2(this, historyList);
        gridView.setAdapter(adapter);

        historyManager.getAll(new ListCallback<VideoWatch>() {
            @Override
            public void onListLoaded(List<VideoWatch> result) {
                // Clearing first makes the result replace any existing entries rather than add to
                // them.
                historyList.clear();
                historyList.addAll(result);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        });
    }

    /**
     * Shared by the load and clear callbacks; shows the empty message whenever the list has no
     * entries.
     */
    private void updateEmptyView() {
        if (historyList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.icon_empty);
            emptyDesc.setText(R.string.no_data_watch);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the entry from the adapter, which holds historyList.
                VideoWatch historyItem = adapter.getItem(position);

                startActivity(new Intent(WatchHistoryActivity.this, VideoPlayerActivity.class).putExtra("video_id", historyItem.video_id));
            }
        });
    }

    @Override
    public void onHeaderItemClick(View view) {
        DialogFactory.getInstance().showTwoButtonDialog(this, null, "确认清空观看记录？", "取消", "确定", new DialogClickListener() {
            @Override
            public void onClick(int which) {
                // Only the confirm button clears; any other choice does nothing.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    historyManager.clear(new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            // The in-memory list is cleared only if the DAO reports success;
                            // otherwise the grid is redrawn unchanged.
                            if (result) {
                                historyList.clear();
                            }
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    });
                }
            }
        });
    }
}
