/*
 * Shows the user's medals in a three-column grid under a header with a title, the latest medal
 * name and a medal count. initData sets up the RecyclerView, wraps a MyMedalAdapter over the
 * medals list in a HeaderAndFooterWrapper, and then sends the medal request. Its reply (2036)
 * replaces the medals list and fills the header text and the empty view. The scroll listener waits
 * for the idle state at the last position and calls loadMore only when the noMoreData and loading
 * flags allow it. Both the 2036 success and failure paths clear loading.
 */
package com.dralevo.squaredance.activity.temp;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.KeyEventListener;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.MyMedalAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MyMedalEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的勋章
 */
public class MyMedalActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private RecyclerView recyclerView;
    public MyMedalAdapter medalAdapter;
    private int pageNo = 1;
    private int pageSize = 18;
    /**
     * Set when a successful 2036 reply carries no medals, which blocks any further load-more from
     * scrolling. Nothing in this class clears it again.
     */
    private boolean noMoreData = false;
    /**
     * Keeps load-more from starting while a request is in flight. onSuccess and onFailure for 2036
     * clear it.
     */
    private boolean loading = false;

    /**
     * Passes this activity as the callback, so handleMessage below runs on the main looper of the
     * creating thread.
     */
    private Handler handler = new Handler(this);

    /**
     * The adapter reads this list directly. Changes to it are notified through headerAdapter,
     * because the wrapper is what the RecyclerView holds.
     */
    private List<MyMedalEntity.MyMedalItem> medals = new ArrayList<>();
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView medalCountText;
    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper headerAdapter;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * After each non-empty reply, this holds the medal_id of the last item in the list.
     * getLastMedalId returns it.
     */
    private String lastMedalId;
    private String lastMedalName;

    @Override
    protected void initView() {
        setContentView(R.layout.my_medal_act);

        recyclerView = (RecyclerView) findView(R.id.listView);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyText = (TextView) findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        int dimDp0 = getResources().getDimensionPixelSize(R.dimen.d_0dp);
        recyclerView.addItemDecoration(new SpacingItemDecoration(dimDp0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // GridLayoutManager extends LinearLayoutManager, which makes the cast in the scroll
        // listener valid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // The header must exist before loadMedals, because the reply writes into its text views.
        initHeader();
        loadMedals();
    }

    private void initHeader() {
        medalAdapter = new MyMedalAdapter(this, medals);
        // The wrapper puts the header at position 0, so every medal sits one position later than
        // in the medals list.
        headerAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(medalAdapter);
        View headView = LayoutInflater.from(this).inflate(R.layout.medal_title, null);

        headView.findViewById(R.id.iv_back).setOnClickListener(this);
        titleText = (TextView) headView.findViewById(R.id.tv_txt);
        subtitleText = (TextView) headView.findViewById(R.id.tv_txt1);
        medalCountText = (TextView) headView.findViewById(R.id.tv_medal_count);
        headerAdapter.addHeaderView(headView);

        recyclerView.setAdapter(headerAdapter);
        headerAdapter.notifyDataSetChanged();
    }


    private void loadMedals() {
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getSecondaryProvider().getMyMedals(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public String getLastMedalId() {
        return lastMedalId;
    }

    KeyEventListener callback;

    public void setCallback(KeyEventListener l) {
        callback = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    Logger.d("MyMedalActivity", "lastVisibleItem=>" + lastVisibleItem);
                    // The count includes the header. Example: the header plus 18 medals gives 19
                    // items, so the last position is 18.
                    int totalItemCount = layoutManager.getItemCount();
                    Logger.d("MyMedalActivity", "totalItemCount=>" + totalItemCount);
                    if (lastVisibleItem == (totalItemCount - 1) && !noMoreData && !loading) {
                        // Load-more needs at least one medal already loaded. Without a network
                        // connection it only shows a toast, and the flag stays clear.
                        if (medals.size() > 0) {
                            //加载更多
                            Logger.d("MyMedalActivity", "勋章到底了");
                            // loading is set only when there is a network, and a 2036 response
                            // or failure clears it.
                            if (DeviceUtils.isNetworkConnected()) {
                                loading = true;
                                loadMore();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showShortToast(MyMedalActivity.this, R.string.network_error);
                            }
                        }

                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void loadMore() {
    }

    @Override
    public void onSuccess(int requestCode, String result, Object entity) {
        super.onSuccess(requestCode, result, entity);
        Logger.d("MyMedalActivity", "勋章_result=>" + result + "\ndata=>" + entity);
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 2036:
                MyMedalEntity myMedalEntity = (MyMedalEntity) entity;
                if (myMedalEntity.isSuccess()) {
                    MyMedalEntity.MyMedalData res_data = myMedalEntity.res_data;
                    if (res_data != null) {
                        //勋章个数
                        String medal_count = res_data.medal_count;
                        // Updates the count and the subtitle visibility first. The last-name check
                        // below can then hide the subtitle again.
                        showMedalCount(medal_count);
                        if (res_data.medal_list != null && res_data.medal_list.size() != 0) {
                            List<MyMedalEntity.MyMedalItem> medal_list = res_data.medal_list;
                            Logger.d("MyMedalActivity", "勋章size()=>" + medal_list.size() + "\nmedal_count=>" + medal_count);
                            emptyView.setVisibility(View.GONE);
                            // The loop leaves lastMedalId set to the final item's id.
                            for (int i = 0; i < medal_list.size(); i++) {
                                MyMedalEntity.MyMedalItem myMedalItem = medal_list.get(i);
                                lastMedalId = myMedalItem.medal_id;
                                Logger.d("MyMedalActivity", "medal_id 2 =>" + lastMedalId);
                            }
                            // The subtitle shows the name of the last medal in the reply and is
                            // hidden when that name is empty.
                            MyMedalEntity.MyMedalItem lastItem = medal_list.get(medal_list.size() - 1);
                            lastMedalName = lastItem.medal_name;
                            Logger.d("MyMedalActivity", "medal_name -1=>" + lastMedalName);
                            if (!TextUtils.isEmpty(lastMedalName)) {
                                subtitleText.setVisibility(View.VISIBLE);
                                subtitleText.setText(lastMedalName);
                            } else {
                                subtitleText.setVisibility(View.GONE);
                            }

                            // Each non-empty reply replaces the list instead of adding to it.
                            medals.clear();
                            medals.addAll(medal_list);
                            headerAdapter.notifyDataSetChanged();
                        } else {
                            //没有更多勋章了
                            noMoreData = true;
                            // The "no more" toast appears only when fewer rows are on screen than
                            // medals are loaded.
                            if (recyclerView.getChildCount() < medals.size()) {
                                ToastUtils.showShortToast(MyMedalActivity.this, getString(R.string.no_more));
                            }
                        }
                    }
                    // After any successful reply, an empty medals list shows the "no medal" empty
                    // state.
                    if (medals.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_medal);
                        emptyText.setTextColor(getResources().getColor(R.color.black2));
                        adjustEmptyPadding();
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    //服务器有误
                    if (medals.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.network_unavailable);
                        adjustEmptyPadding();
                    }
                }
                headerAdapter.notifyDataSetChanged();
                // Cleared on every 2036 reply, so the next scroll to the bottom can load again.
                loading = false;
                break;
            default:
                break;
        }
    }

    private void adjustEmptyPadding() {
        // Pushes the empty-state content down by the d_225dp dimension.
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.d_225dp);
        emptyView.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * A null or empty count shows "已达成 0". Only the exact string "0" sets the plain title and
     * hides the subtitle. For example, "5" shows "已达成 5" with the subtitle visible, and null shows
     * "已达成 0" but also leaves the subtitle visible.
     */
    private void showMedalCount(String count) {
        if (!TextUtils.isEmpty(count)) {
            medalCountText.setText("已达成 " + count);
        } else {
            medalCountText.setText("已达成 0");
        }
        if ("0".equals(count)) {
            titleText.setText("荣誉勋章");
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 2036:
                // Replaces the grid with an error state when nothing is loaded. Otherwise it only
                // shows a toast and keeps the current medals.
                if (medals.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.net_error);
                    adjustEmptyPadding();
                } else {
                    ToastUtils.showShortToast(MyMedalActivity.this, getString(R.string.net_error));
                }
                loading = false;

                break;
            default:
                break;
        }
    }

    /**
     * What 0 only hides progress, and what 1 appends the medals in msg.obj and refreshes the
     * wrapper. Returning false lets the Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 0:
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                List<MyMedalEntity.MyMedalItem> list = (List<MyMedalEntity.MyMedalItem>) msg.obj;
                medals.addAll(list);
                headerAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                break;

        }
        return false;
    }
}
