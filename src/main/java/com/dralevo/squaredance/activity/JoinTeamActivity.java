/*
 * Shows dance teams near the user, under a list header that holds the scan, search and refresh
 * controls and a spinning scan image. onStart sets up the application's shared LocationService and
 * posts MSG_START_LOCATION, and handleMessage starts the client or keeps polling every second.
 * When a fix arrives, onReceiveLocationInfo stores the coordinates, requests the first page and
 * stops location. Responses come back through onSuccess and onFailure, which fill the datas list
 * behind the adapter and switch the header texts. Reaching the list bottom requests the next
 * range, and onStop stops location and ends the spin through the handler.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.adapter.DanceTeamListAdapter;
import com.dralevo.squaredance.baidu.location.LocationService;
import com.dralevo.squaredance.baidu.location.MyLocationListener;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.listener.GetLatitudeOrLongitudeListener;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.zxing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入组织界面
 */

public class JoinTeamActivity extends BaseActivity implements View.OnClickListener, GetLatitudeOrLongitudeListener, Handler.Callback {

    private static final String TAG = "JoinTeamActivity";

    /**
     * Handler message codes: MSG_START_LOCATION drives the location polling in handleMessage, and
     * MSG_SCAN_FINISHED stops the spinning scan image.
     */
    private static final int MSG_START_LOCATION = 0x001;
    private static final int MSG_SCAN_FINISHED = 0x002;

    LinearLayout ll_scan, ll_search;
    /**
     * Backs the adapter. onSuccess clears it for a first page and appends later pages, and the
     * scroll listener reads its size to build the next request range.
     */
    private List<SearchTeamEntity.SearchTeamItem> datas = new ArrayList<>();
    private DanceTeamListAdapter adapter;

    private ListView listView;
    private Intent intent;
    private LinearLayout rl_no_result;
    private String group_id;
    View head_view;
    /**
     * Latitude and longitude stay 0 until a fix arrives, and the refresh button and handleMessage
     * treat a zero coordinate as not located yet.
     */
    private double latitude;// 纬度
    private double longitude;// 经度
    private String uid;
    private LocationService locationService;
    /**
     * 定位的回调接口
     */
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Built with this activity as its Handler.Callback, so every message it sends is processed in
     * handleMessage on the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler(this);
    private ProgressBar imageProgress;
    private ImageView iv_scaning;
    private RelativeLayout rl_hidden;
    /**
     * Number of items asked for per page: the first request passes 0 and 10, and later requests
     * pass the range after the current list.
     */
    private int page_size = 10;
    /**
     * A value of 1 makes the next successful page replace the list. onSuccess raises it after each
     * non-empty page, so later pages are appended.
     */
    private int page_no = 1;
    private TextView tv_refreshing;
    private TextView tv_restart_refresh;
    private TextView tv_listNoTeam;

    @Override
    protected void initView() {
        setContentView(R.layout.join_team_activity);
        listView = (ListView) findViewById(R.id.listview);
        imageProgress = $(R.id.imageProgress);

        rl_no_result = (LinearLayout) findViewById(R.id.rl_no_result);


        // The header is inflated without a parent and added as the list header, so it scrolls with
        // the items and takes adapter position 0.
        head_view = LayoutInflater.from(this).inflate(R.layout.join_team_head, null);
        listView.addHeaderView(head_view);
        tv_refreshing = (TextView) head_view.findViewById(R.id.tv_refreshing);
        tv_restart_refresh = (TextView) head_view.findViewById(R.id.tv_restart_refresh);
        tv_listNoTeam = (TextView) head_view.findViewById(R.id.tv_listNoTeam);
        ll_scan = (LinearLayout) head_view.findViewById(R.id.ll_scan);
        ll_search = (LinearLayout) head_view.findViewById(R.id.ll_search);
        rl_hidden = (RelativeLayout) findViewById(R.id.rl_hidden);

    }

    private void initScanning() {// 开始扫描动画

        Logger.d(TAG, "handler_开始扫描");

        iv_scaning = (ImageView) head_view.findViewById(R.id.iv_scaning);
        // Turns a full circle around the image's own centre once per 1000 ms at a linear rate,
        // repeating Integer.MAX_VALUE times, so it spins until clearAnimation runs in
        // handleMessage.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(1000);
        rotate.setFillAfter(true);
        rotate.setRepeatCount(Integer.MAX_VALUE);
        rotate.setInterpolator(new LinearInterpolator());
        iv_scaning.startAnimation(rotate);
    }

    @Override
    protected void initData() {

        // The adapter keeps datas itself, so later changes to datas appear after
        // notifyDataSetChanged.
        adapter = new DanceTeamListAdapter(datas, this);
        listView.setAdapter(adapter);

    }

    @Override
    protected void bindEvent() {
        // The uid is read once from the stored user info and reused by every nearby-team request.
        uid = SPEngine.getSPEngine().getUserInfo().getUid();

        tv_restart_refresh.setVisibility(View.VISIBLE);
        tv_refreshing.setVisibility(View.GONE);

        tv_restart_refresh.setOnClickListener(this);
        ll_scan.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so item positions are shifted by one, and tapping the
                // header does nothing.
                if (position >= 1) {
                    SearchTeamEntity.SearchTeamItem item = datas.get(position - 1);//不算头布局
                    startActivity(new Intent(JoinTeamActivity.this, DanceTeamInfoActivity.class).putExtra("group_id", item.group_id));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The isLastShow flag allows only one request per arrival at the bottom. Scrolling
            // away resets it, so the next arrival loads again.
            boolean isLastShow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d(TAG, "firstVisibleItem=>" + firstVisibleItem + "\nvisibleItemCount=>" + visibleItemCount + "\ntotalItemCount=>" + totalItemCount);
                // totalItemCount includes the header. With the header plus 10 teams it is 11, and
                // firstVisibleItem 5 with visibleItemCount 6 also sums to 11. The next request
                // then passes 11 and 20, which are datas.size() + 1 and datas.size() + page_size.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {//到底啦
                    // The datas check stops a list that shows only the header from firing a
                    // request before the first page has arrived.
                    if (!isLastShow && datas.size() > 0) {
                        isLastShow = true;
                        imageProgress.setVisibility(View.VISIBLE);

                        RequestFactory.getInstance().getMessageEngine().requestNearbyTeam(JoinTeamActivity.this,
                                uid, "1000", latitude + "", longitude + "", datas.size() + 1, datas.size() + page_size);
                    }
                } else {
                    isLastShow = false;
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 204 is the request code used in onClick to launch the scan screen; results for any other
        // code are ignored.
        if (requestCode == 204) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("scan_result");
                    // The scan_result text goes to UrlUtils.parseGroupId. An empty outcome is
                    // reported as a failed scan, and no screen opens.
                    String scan_groupId = UrlUtils.parseGroupId(result);
                    if (TextUtils.isEmpty(scan_groupId)) {//扫描失败
                        ToastUtils.showLongToast(this, "扫描失败");
                    } else {// 有groupId
                        startActivity(new Intent(this, DanceTeamInfoActivity.class).putExtra("group_id", scan_groupId));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan:// 扫一扫
                MobclickAgent.onEvent(this, UmengClickEvent.UmengEvent.WDQQ);
                intent = new Intent(JoinTeamActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 204);
                break;
            case R.id.ll_search:// 搜舞队
                MobclickAgent.onEvent(this, UmengClickEvent.UmengEvent.WDSJ);
                startActivity(new Intent(JoinTeamActivity.this, SearchTeamActivity.class));
                break;
            case R.id.tv_restart_refresh:

                // Both coordinates must be non-zero. Otherwise only the header text changes to the
                // locating message, and no request is sent.
                if (latitude != 0 && longitude != 0) {

                    tv_refreshing.setText(getString(R.string.text_dance_team_text_2));
                    tv_refreshing.setVisibility(View.VISIBLE);
                    // The list is emptied and the button hidden before the network check. An
                    // offline tap therefore leaves an empty list, with the button shown again.
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    tv_restart_refresh.setVisibility(View.GONE);
                    if (!DeviceUtils.isNetworkConnected()) {
                        ToastUtils.showShortToast(this, R.string.network_unavailable);
                        tv_refreshing.setVisibility(View.GONE);
                        tv_restart_refresh.setVisibility(View.VISIBLE);
                        return;
                    }
                    initRequestNearbyTeam();
                } else {
                    tv_refreshing.setText(getString(R.string.locationing));
                }
                break;
        }
    }

    /**
     * Starts a fresh first page: setting page_no back to 1 makes onSuccess replace the list
     * instead of appending to it.
     */
    public void initRequestNearbyTeam() {
        imageProgress.setVisibility(View.VISIBLE);
        page_no = 1;
        RequestFactory.getInstance().getMessageEngine().requestNearbyTeam(JoinTeamActivity.this,
                uid, "1000", latitude + "", longitude + "", 0, page_size);
    }

    /**
     * Any failed request, first page or later page, restores the refresh button in the header and
     * shows a network error toast. datas is left as it was.
     */
    @Override
    public void onFailure(int reqId, String error) {
        imageProgress.setVisibility(View.GONE);
        tv_refreshing.setVisibility(View.GONE);
        tv_restart_refresh.setVisibility(View.VISIBLE);
        ToastUtils.showLongToast(this, R.string.network_error);

    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {

        Logger.d(TAG, "附近的群组====>" + result + "//data==>" + data);
        imageProgress.setVisibility(View.GONE);
        tv_refreshing.setText("");
        tv_refreshing.setVisibility(View.GONE);
        tv_restart_refresh.setVisibility(View.VISIBLE);
        tv_restart_refresh.setText(getString(R.string.find_again));
        Logger.d(TAG, "handler_扫描完成清除:" + handler);


        // The data object is cast to SearchTeamEntity without a type check.
        SearchTeamEntity searchTeamEntity = (SearchTeamEntity) data;

        if (searchTeamEntity.isSuccess()) {
            SearchTeamEntity.SearchTeamData res_data = searchTeamEntity.res_data;
            List<SearchTeamEntity.SearchTeamItem> list = res_data.list;
            Logger.d(TAG, "list=>" + list);

            // An empty page only shows a toast, and the list keeps its current items.
            if (list == null || list.size() == 0 || list.isEmpty()) {
                ToastUtils.showShortToast(this, "没有更多内容");
                imageProgress.setVisibility(View.GONE);

            } else {
                rl_no_result.setVisibility(View.GONE);
                // page_no is 1 only after initRequestNearbyTeam. A first page therefore replaces
                // old items, and every later page is appended.
                if (page_no == 1) {
                    datas.clear();
                }
                page_no++;

                datas.addAll(list);
                adapter.notifyDataSetChanged();
                // Fields of the first returned team are read, but only group_id is kept in a
                // field.
                SearchTeamEntity.SearchTeamItem searchTeamItem = list.get(0);
                group_id = searchTeamItem.group_id;
                String group_creater = searchTeamItem.group_creater;
                String create_time = searchTeamItem.create_time;

            }


            // The list can be empty here only when the returned list was empty. A non-empty page
            // always adds items. The no-result layout is then shown.
            if (datas.size() == 0) {
                rl_no_result.setVisibility(View.VISIBLE);
                ToastUtils.showShortToast(this, R.string.no_data);
            }
        } else {
            // For a response marked unsuccessful, the message toast appears only when nothing is
            // listed. In that case tv_listNoTeam also becomes the list's empty view.
            imageProgress.setVisibility(View.GONE);
            if (datas.size() == 0) {
                rl_no_result.setVisibility(View.VISIBLE);
                listView.setEmptyView(tv_listNoTeam);
                ToastUtils.showLongToast(this, searchTeamEntity.msg);
            }
        }

    }

    @Override
    protected void onStop() {
        // locationService is assigned in onStart, so this method depends on onStart having run
        // first.
        locationService.unregisterListener(myListener); // 注销掉监听
        locationService.stop(); // 停止定位服务
        // Removing pending MSG_START_LOCATION messages ends the polling. MSG_SCAN_FINISHED is
        // queued, so the animation is cleared later in handleMessage.
        handler.removeMessages(MSG_START_LOCATION);
        handler.sendEmptyMessage(MSG_SCAN_FINISHED);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationService = ((MyApplication) getApplication()).locationService;
        // The client is stopped before the listener and default options are applied. The message
        // posted below then starts it from handleMessage.
        locationService.stop();
        // 获得位置之前，提示正在定位
        tv_restart_refresh.setText(getString(R.string.locationing));
        // 注册监听
        myListener.setGetLatitudeOrLongitudeListener(this);
        // 注册监听
        locationService.registerListener(myListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // 开始定位
        LocationClient client = locationService.getClient();
        Logger.d("locationService", "client.isStarted() = " + client.isStarted());
        // The message is queued, so handleMessage runs only after onStart and initScanning have
        // returned.
        handler.sendEmptyMessage(MSG_START_LOCATION);
        initScanning();
    }

    /**
     * 定位监听接口的方法
     *
     * @param latitude
     * @param longitude
     */
    @Override
    public void onReceiveLocationInfo(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        // A 0,0 fix is still stored in this activity but does not overwrite the application-wide
        // coordinates.
        if ((latitude == 0.0) && (longitude == 0.0)) {
        } else {
            // 当且仅当 不为0,0时修改
            MyApplication.getInstance().latitude = latitude;
            MyApplication.getInstance().longitude = longitude;
        }
        Logger.d(TAG, "latitude" + latitude + "\nlongitude" + longitude);

        // Without a network, the listener stays registered and location keeps running, so a later
        // fix can still trigger the request.
        if (!DeviceUtils.isNetworkConnected()) {
            tv_refreshing.setVisibility(View.GONE);
            ToastUtils.showShortToast(this, R.string.network_unavailable);
            return;
        } else {
            // With a network, the first page is requested and then the listener is removed and the
            // service stopped, so each onStart yields one request from location.
            initRequestNearbyTeam();
            locationService.unregisterListener(myListener); // 注销掉监听
            tv_restart_refresh.setText(getString(R.string.text_dance_team_text_2));
            locationService.stop(); // 停止定位服务
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_START_LOCATION) {

            // Once both coordinates are known, the service is stopped and polling ends. If the
            // client is running, it checks again in 1000 ms. If the client is not running, it is
            // started and nothing more is posted.
            if (longitude != 0.0 && latitude != 0.0) {
                locationService.stop();
            } else {
                LocationClient client = locationService.getClient();
                if (client.isStarted()) {
                    handler.sendEmptyMessageDelayed(MSG_START_LOCATION, 1000);
                } else {
                    locationService.start();
                }
            }

        }

        if (msg.what == MSG_SCAN_FINISHED) {//结束扫描
            iv_scaning.clearAnimation();
        }
        // Returning false lets the Handler's own handleMessage run as well; for a plain Handler
        // that method does nothing.
        return false;
    }
}
