/*
 * Shows nearby dance groups in a scrolling grid whose header holds a search entry, a QR scan
 * button and a re-find button. onStart takes the application's shared LocationHelper, registers
 * locationListener with this activity as its callback, and posts message 1, which handleMessage
 * re-posts every second and uses to start the location client until both coordinates are nonzero.
 * onLocationSelected stores the fix and, when the network is up, asks for the first 18 groups and
 * stops location updates. The API calls are passed this activity, and onSuccess or onFailure then
 * fills teamItems and resets the header. Reaching the bottom of the grid requests the next range,
 * and onStop detaches the listener and stops both the client and the polling loop.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.SearchTeamAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler callback for the location polling loop, as click listener for the header
 * controls, and as the LocationCallback that locationListener reports fixes to.
 */
public class JoinTeamActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, LocationCallback {
    View headerView;
    LinearLayout searchLayout;
    private GridViewWithHeaderAndFooter gridView;
    private SearchTeamAdapter adapter;
    private TextView restartRefreshView;
    private TextView emptyTeamView;
    private TextView scanView;
    private TextView refreshingView;
    /**
     * Zero means no fix yet: the button handler, searchNearbyTeams and the polling loop all test
     * these fields against 0.
     */
    private double latitude;
    private double longitude;
    private LocationHelper locationClient;
    private ProgressBar progressBar;
    private Intent scanIntent;
    private String groupId;
    private String userId;
    /**
     * The list handed to SearchTeamAdapter and indexed by item clicks; every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<SearchTeamEntity.SearchTeamItem> teamItems = new ArrayList<>();
    public LocationReceiver locationListener = new LocationReceiver();
    private Handler handler = new Handler(this);
    /**
     * Sets the size of each next-page range: with 18 groups loaded, the next request asks for
     * positions 18 to 35.
     */
    private int pageSize = 18;
    /**
     * Stays 1 only until the first nonempty page arrives; onSuccess replaces the list while it is
     * 1 and appends after that.
     */
    private int pageIndex = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.join_team_activity);
        // 查找View
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
        progressBar = findView(R.id.imageProgress);

        // Inflated with no parent and added as a grid header, so the search, scan and refresh
        // controls scroll with the groups.
        headerView = LayoutInflater.from(this).inflate(R.layout.join_head, null);
        gridView.addHeaderView(headerView);
        refreshingView = (TextView) headerView.findViewById(R.id.tv_refreshing);
        restartRefreshView = (TextView) headerView.findViewById(R.id.tv_restart_refresh);
        refreshingView = (TextView) headerView.findViewById(R.id.tv_refreshing);
        restartRefreshView = (TextView) headerView.findViewById(R.id.tv_restart_refresh);

        emptyTeamView = (TextView) headerView.findViewById(R.id.tv_listNoTeam);
        scanView = (TextView) headerView.findViewById(R.id.tv_scan);
        searchLayout = (LinearLayout) headerView.findViewById(R.id.ll_search);

    }

    @Override
    protected void initData() {
        // A ColorDrawable of color 0 is fully transparent, so tapping a cell shows no selection
        // highlight.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new SearchTeamAdapter(teamItems, this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Read once here and sent with every nearby-groups request made by the scroll listener and
        // searchNearbyTeams.
        userId = UserPrefs.getInstance().getUserInfo().getUserId();
        restartRefreshView.setVisibility(View.VISIBLE);
        refreshingView.setVisibility(View.GONE);
        restartRefreshView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchTeamEntity.SearchTeamItem item = teamItems.get(position);
                // Opens the group's detail screen, keyed by the tapped item's group_id.
                startActivity(new Intent(JoinTeamActivity.this, DanceTeamInfoActivity.class).putExtra("group_id", item.group_id));
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept inside the listener so it survives between scroll events; it is cleared only
            // once the grid is no longer at its bottom, so each arrival at the bottom triggers at
            // most one request.
            boolean isLoading = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d("JoinTeamActivity", "firstVisibleItem=>" + firstVisibleItem + "\nvisibleItemCount=>" + visibleItemCount + "\ntotalItemCount=>" + totalItemCount);
                // True when the last row is visible, e.g. first 3 plus 15 visible equals 18 total;
                // requiring teamItems to be nonempty keeps paging from starting before the first
                // page has loaded.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!isLoading && teamItems.size() > 0) {
                        isLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // The range starts at the current list size and spans pageSize positions,
                        // so it continues exactly where the loaded data ends.
                        ApiManager.getInstance().getBasicGroupApi().requestNearbyGroups(JoinTeamActivity.this, userId, "1000", String.valueOf(latitude), String.valueOf(longitude), teamItems.size(), teamItems.size() + pageSize - 1);
                    }
                } else {
                    isLoading = false;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 204 is the one used when starting CaptureActivity; the scanned text is
        // parsed into a group id, and an empty result shows a failure toast.
        if (requestCode == 204 && resultCode == RESULT_OK) {
            if (data != null) {
                String scanGroupId = UrlUtils.parseGroupId(data.getStringExtra("scan_result"));
                if (TextUtils.isEmpty(scanGroupId)) {
                    ToastUtils.showLongToast(this, "扫描失败");
                } else {
                    startActivity(new Intent(this, DanceTeamInfoActivity.class).putExtra("group_id", scanGroupId));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdjrss);
                startActivity(new Intent(this, SearchTeamActivity.class));
                break;
            case R.id.tv_scan:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdjrsys);
                scanIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(scanIntent, 204);
                break;
            case R.id.tv_restart_refresh:
                // Without a fix only the header text changes; the search then starts when
                // onLocationSelected delivers coordinates.
                if (latitude == 0d || longitude == 0d) {
                    refreshingView.setText(getString(R.string.locationing));
                } else {
                    refreshingView.setText(getString(R.string.text_dance_team_text_2));
                    refreshingView.setVisibility(View.VISIBLE);
                    // The grid is emptied before the request, and without a network the refresh
                    // button is restored so the user can retry.
                    teamItems.clear();
                    adapter.notifyDataSetChanged();
                    restartRefreshView.setVisibility(View.GONE);
                    if (DeviceUtils.isNetworkConnected()) {
                        searchNearbyTeams();
                    } else {
                        ToastUtils.showShortToast(this, R.string.network_unavailable);
                        refreshingView.setVisibility(View.GONE);
                        restartRefreshView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

    }

    public void searchNearbyTeams() {
        // This skips only when both coordinates are zero, while the button handler needs both to
        // be nonzero.
        if (latitude != 0 || longitude != 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Resetting to 1 makes onSuccess replace the current list instead of appending to it.
            pageIndex = 1;
            // Asks for positions 0 to 17, matching one pageSize of 18.
            ApiManager.getInstance().getBasicGroupApi().requestNearbyGroups(this, userId, "1000", String.valueOf(latitude), String.valueOf(longitude), 0, 17);
        }

    }

    @Override
    public void onFailure(int API_type, String object) {
        // Any failed request hides both progress indicators and brings back the re-find button for
        // a retry.
        progressBar.setVisibility(View.GONE);
        refreshingView.setVisibility(View.GONE);
        restartRefreshView.setVisibility(View.VISIBLE);
        ToastUtils.showLongToast(this, R.string.network_error);
    }

    @Override
    public void onSuccess(int API_type, String object, Object result) {
        Logger.d("JoinTeamActivity", "附近的群组====>" + object + "//data==>" + result);
        progressBar.setVisibility(View.GONE);
        // Every success, whether or not it carries data, resets the header to show the find-again
        // button.
        refreshingView.setText("");
        refreshingView.setVisibility(View.GONE);
        restartRefreshView.setVisibility(View.VISIBLE);
        restartRefreshView.setText(getString(R.string.find_again));
        Logger.d("JoinTeamActivity", "handler_扫描完成清除:" + handler);
        SearchTeamEntity entity = (SearchTeamEntity) result;
        if (entity.isSuccess()) {
            SearchTeamEntity.SearchTeamData res_data = entity.res_data;
            if (res_data != null) {
                List<SearchTeamEntity.SearchTeamItem> list = res_data.list;
                Logger.d("JoinTeamActivity", "list=>" + (list != null ? list.size() : 0) + "\ncount=>" + res_data.count);
                Logger.d("JoinTeamActivity", "adapterDatas.size()=>" + adapter.getItems().size());
                // An empty page leaves teamItems untouched; the scroll listener's flag stays set
                // until the user scrolls away from the bottom.
                if (list == null || list.size() == 0 || list.isEmpty()) {//没有更多数据
                    ToastUtils.showShortToast(this, "没有更多内容");
                    progressBar.setVisibility(View.GONE);
                } else {
                    // The first page replaces the list, and pageIndex rises after each nonempty
                    // page so later pages are appended.
                    if (pageIndex == 1) {
                        teamItems.clear();
                    }
                    pageIndex++;
                    teamItems.addAll(list);
                    adapter.notifyDataSetChanged();
                    groupId = list.get(0).group_id;
                    handler.sendEmptyMessage(3);
                }
                if (teamItems.size() == 0) {
                    ToastUtils.showShortToast(this, R.string.no_data);
                }
            } else {
                ToastUtils.showShortToast(this, "定位失败");
            }
        } else {
            progressBar.setVisibility(View.GONE);
            // Both coordinates equal to Double.MIN_VALUE are treated as location being switched
            // off, which gets its own message.
            if (longitude == Double.MIN_VALUE && latitude == Double.MIN_VALUE) {
                ToastUtils.showShortToast(this, "定位失败,请检查是否开启了定位功能");
            } else {
                if (teamItems.size() == 0) {
                    // With nothing loaded, the grid shows emptyTeamView and the server's message
                    // is shown as a toast.
                    gridView.setEmptyView(emptyTeamView);
                    ToastUtils.showLongToast(this, entity.msg);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Unregistering and stopping here, then removing pending message 1, ends the one-second
        // polling loop while the activity is hidden.
        locationClient.unregisterListener(locationListener);
        locationClient.stop();
        handler.removeMessages(1);
        handler.sendEmptyMessage(2);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is shared through the application; it is stopped before the listener and
        // default option are set, and the polling loop starts it again.
        locationClient = ((MyApplication) getApplication()).locationHelper;
        locationClient.stop();
        restartRefreshView.setText(getString(R.string.locationing));
        locationListener.setCallback(this);
        locationClient.registerListener(locationListener);
        locationClient.setOption(locationClient.getDefaultOption());
        Logger.d("locationService", "client.isStarted() = " + locationClient.getClient().isStarted());
        // Starts the polling loop handled in handleMessage.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onLocationSelected(double mlatitude, double mLongitude, String country, String province, String city) {
        // Stored even when 0,0, so the polling loop keeps running until a nonzero fix arrives.
        longitude = mLongitude;
        latitude = mlatitude;
        // The application-wide coordinates are overwritten only when the new fix is not 0,0.
        if (mlatitude != 0 || mLongitude != 0) {
            MyApplication.getInstance().latitude = mlatitude;
            MyApplication.getInstance().longitude = mLongitude;
        }
        Logger.d("JoinTeamActivity", "latitude" + latitude + "\nlongitude" + longitude);
        // With a network, the first page is requested and location updates stop; without one, the
        // listener stays registered so a later fix can retry.
        if (DeviceUtils.isNetworkConnected()) {
            searchNearbyTeams();
            locationClient.unregisterListener(locationListener);
            restartRefreshView.setText(getString(R.string.text_dance_team_text_2));
            locationClient.stop();
        } else {
            refreshingView.setVisibility(View.GONE);
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 开始定位

        if (msg.what == 1) {
            // While either coordinate is zero, the message re-posts itself after 1000 ms and
            // starts the client if needed; once both are set, the client is stopped and the loop
            // ends, since that branch does not re-post.
            if (longitude == 0 || latitude == 0) {
                Logger.d("MSG_START_LOCATION", "MSG_START_LOCATION : longitude == 0 || latitude == 0");
                if (locationClient.getClient().isStarted()) {
                    Logger.d("MSG_START_LOCATION", "MSG_START_LOCATION = stop()");
                    handler.sendEmptyMessageDelayed(1, 1 * 1000);
                } else {
                    Logger.d("MSG_START_LOCATION", "MSG_START_LOCATION = start()");
                    handler.sendEmptyMessageDelayed(1, 1 * 1000);
                    locationClient.start();
                }
            } else {
                Logger.d("MSG_START_LOCATION", "MSG_START_LOCATION  ！！: longitude == 0 || latitude == 0");
                locationClient.stop();
                if (teamItems == null && teamItems.size() == 0) {
                    searchNearbyTeams();
                }
            }
        }
        if (msg.what == 2) {
        }
        if (msg.what == 3) {
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
