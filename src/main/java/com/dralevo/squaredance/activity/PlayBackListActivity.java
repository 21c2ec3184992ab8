/*
 * Shows the current user's live-broadcast replays as a list that grows by 10 rows each time the
 * user scrolls to the bottom, and lets each row be deleted after confirmation. The first request
 * passes no cursor; later ones pass the last row's backId and "1". List results return to the
 * activity's own onSuccess and onFailure under code 2020. Deletes go through DeleteRoomCallback,
 * which removes the matching row locally. The noMoreData, loadingFinished and totalCount fields
 * stop further loads, and the empty view switches between an empty state and an error state.
 */
package com.dralevo.squaredance.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.DjBroadcastAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.ZBPlayBackEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播回放列表
 */
public class PlayBackListActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private ListView listView;
    private DjBroadcastAdapter adapter;
    private List<ZBPlayBackEntity.ZBPlayBackItem> playBackItems;
    /**
     * Passed unchanged with every list request.
     */
    private int listType = 2;

    private View emptyView;
    private ImageView emptyIconView;
    private TextView emptyDescView;

    private TextView retryView;
    private ProgressBar progressBar;
    /**
     * Not sent to the server. It only marks whether a response is the first page, so stale rows
     * can be cleared, and it grows by one for each non-empty page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;


    /**
     * Set when a page returns fewer than pageSize rows. After that, reaching the bottom shows the
     * "no more" toast once, tracked by noMoreShown, instead of requesting.
     */
    private boolean noMoreData;
    private boolean noMoreShown;
    /**
     * Set when a response has no rows. Scroll loading then stops for good.
     */
    private boolean loadingFinished = false;
    /**
     * Server-reported total. Scroll loads stop once the list holds this many rows.
     */
    private int totalCount;


    @Override
    protected void initView() {
        setContentView(R.layout.hot_dance_music_act);

        toolBar.setHeaderTitlesSimple("返回", getString(R.string.play_back_title), null);
        listView = (ListView) findView(R.id.listView);

        progressBar = (ProgressBar) findView(R.id.imageProgress);

        emptyView = (View) findView(R.id.empty_view);

        emptyIconView = (ImageView) findView(R.id.iv_empty);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);

        retryView = (TextView) findView(R.id.tv_retry);
    }

    @Override
    protected void initData() {

        progressBar.setVisibility(View.VISIBLE);
        playBackItems = new ArrayList<>();
        adapter = new DjBroadcastAdapter(this, playBackItems);

        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(1);

        pageIndex = 1;
        // The first page is requested with a null cursor and a null flag; the activity itself
        // receives the result.
        ApiManager.getInstance().getKApi().getPlayBackList(this, UserPrefs.getInstance().getUserInfo().getUserId(), pageSize, null, null, listType);

    }

    @Override
    protected void initListener() {
        retryView.setOnClickListener(this);

        adapter.setEditListener(new DjBroadcastAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position, String state) {
                // The confirm dialog captures this row, and DeleteRoomCallback keeps its room_id
                // so the same row can be removed after the server confirms.
                final ZBPlayBackEntity.ZBPlayBackItem item = adapter.getItems().get(position);
                if (item != null) {
                    DialogFactory.getInstance().showConfirm(PlayBackListActivity.this, "", "确定要删除吗？", new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == -1) { //确定
                                DeleteRoomCallback callback = new DeleteRoomCallback(item.room_id);
                                ApiManager.getInstance().getKApi().deletePlayBack(callback, UserPrefs.getInstance().getUserInfo().getUserId(), item.room_id);
                            }
                        }
                    });
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is empty.
                if (playBackItems == null || playBackItems.size() <= 0) {
                    return;
                }
                LiveNavigator.showLiveUnavailable(PlayBackListActivity.this, playBackItems.get(position).lord_id, playBackItems.get(position).room_id, playBackItems.get(position).cover_pic);
            }
        });

        // onScroll fires repeatedly while the last row stays visible. The isLast latch allows one
        // load per arrival at the bottom and resets once the last row scrolls away.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 到底后是否已处理过本次加载
            boolean isLast = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only logged; the same test is repeated below. With rows 4 to 9 visible out of
                // 10, 4 + 6 = 10 is the bottom.
                boolean atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    Logger.d("PlayBackListActivity", "到底了=>" + atBottom);
                    // Loads only when nothing is already pending for this arrival, the list has
                    // rows, an empty response has not ended loading, and the server total is not
                    // yet reached.
                    if (!isLast && playBackItems.size() > 0 && !loadingFinished && playBackItems.size() < totalCount) {
                        isLast = true;

                        Logger.d("DjLivePage", "回放_到底了" + noMoreData);

                        if (noMoreData) {
                            if (!noMoreShown) {
                                progressBar.setVisibility(View.GONE);
                                noMoreShown = true;
                                ToastUtils.showShortToast(getApplicationContext(), com.dralevo.squaredance.R.string.no_more);
                            }
                        } else if (playBackItems != null && playBackItems.size() > 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The cursor for the next page is the backId of the last row shown.
                            String lastId = playBackItems.get(playBackItems.size() - 1).backId;

                            ApiManager.getInstance().getKApi().getPlayBackList(PlayBackListActivity.this, UserPrefs.getInstance().getUserInfo().getUserId(), pageSize, lastId, "1", listType);
                        }
                    } else {
                        // Reaching the bottom without a load allowed just hides the spinner.
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    isLast = false;
                }
            }
        });

    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        super.onSuccess(code, msg, data);
        // The spinner is hidden for every result code, not only 2020.
        progressBar.setVisibility(View.GONE);

        Logger.d("PlayBackListActivity", "直播回放_result" + msg + "\ndata=>" + data);

        switch (code) {
            case 2020:
                ZBPlayBackEntity entity = (ZBPlayBackEntity) data;
                if(entity.isSuccess()){
                    ZBPlayBackEntity.ZBPlayBackData resData = entity.res_data;
                    if (null == resData || null == resData.list || resData.list.size() == 0) {
                        loadingFinished = true;
                        // The "no more" toast appears only when the list holds more rows than are
                        // currently laid out, that is, when it scrolls.
                        if (listView.getChildCount() < playBackItems.size()) {
                            ToastUtils.showShortToast(this, getString(R.string.no_more));
                        }
                    } else {
                        if (pageIndex == 1) { // 第一页对象情况
                            playBackItems.clear();
                        }
                        // A short page means the server has nothing after it, so the next bottom
                        // arrival toasts instead of loading.
                        if(resData.list.size() < pageSize){
                            noMoreData = true;
                        }
                        totalCount = resData.count;
                        pageIndex++;
                        playBackItems.addAll(resData.list);
                        // The adapter is handed the same list, which now has the new page
                        // appended.
                        adapter.setItems(playBackItems);
                        adapter.notifyDataSetChanged();

                    }
                    // Shown whenever the list ends up empty after a successful response, even if
                    // earlier pages had rows.
                    if (playBackItems == null || playBackItems.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyDescView.setText(R.string.my_playblack_empty2);
                        emptyIconView.setImageResource(R.mipmap.icon_empty);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }else{
                    // An unsuccessful response shows the network message only when no rows are on
                    // screen; otherwise it is silent.
                    if (playBackItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyIconView.setImageResource(R.mipmap.icon_load_error);
                        emptyDescView.setText(R.string.network_unavailable);
                    }
                }
                break;

        }
    }


    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        progressBar.setVisibility(View.GONE);
        switch (code) {
            case 1014:

                // With rows already shown, this failure is reported as a toast rather than
                // hiding the list.
                if (playBackItems.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyIconView.setImageResource(R.mipmap.icon_load_error);
                    emptyDescView.setText(R.string.net_error);
                } else {
                    ToastUtils.showShortToast(this, com.dralevo.squaredance.R.string.net_error);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry view does not re-request the list; it opens the live start screen.
            case R.id.tv_retry:
                LiveNavigator.startUpLiveActivity(this);
                break;
        }

    }

    /**
     * Handles one delete request for the room id given at construction, separately from the
     * activity's list callbacks.
     */
    class DeleteRoomCallback implements ResultCallback {


        String roomId;

        public DeleteRoomCallback(String roomId) {
            this.roomId = roomId;
        }

        @Override
        public void onFailure(int code, String msg) {
            // On a 1014 failure with rows still listed, only the spinner changes.
            progressBar.setVisibility(View.GONE);
            switch (code) {
                case 1014:

                    if (playBackItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyIconView.setImageResource(R.mipmap.icon_load_error);
                        emptyDescView.setText(R.string.net_error);
                    }
                    break;
            }
        }

        @Override
        public void onSuccess(int code, String msg, Object data) {
            if (data != null) {
                BaseEntity entity = (BaseEntity) data;
                if (entity.isSuccess()) {
                    // Searches from the end and stops at the first row with this room_id, so at
                    // most one row is removed per delete.
                    for (int i = playBackItems.size() - 1; i >= 0; i--) {
                        ZBPlayBackEntity.ZBPlayBackItem item = playBackItems.get(i);
                        if (item.room_id.equals(roomId)) {
                            adapter.getItems().remove(item);
                            playBackItems.remove(item);
                            break;
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // Deleting the last row switches to the same empty state a successful empty
                    // load shows.
                    if (playBackItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyDescView.setText(R.string.my_playblack_empty2);
                        emptyIconView.setImageResource(R.mipmap.icon_empty);
                    }
                    ToastUtils.showShortToast(PlayBackListActivity.this, "删除成功");
                } else {
                    progressBar.setVisibility(View.GONE);
                    // A rejected delete keeps the row and shows the server's message.
                    ToastUtils.showLongToast(PlayBackListActivity.this, entity.msg);
                }
            }

        }
    }


}
