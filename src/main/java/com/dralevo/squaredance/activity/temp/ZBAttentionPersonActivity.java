/*
 * Shows a paged list of people belonging to one user, picked by the "type" intent extra (1, 2 or
 * 3), and opens a person's detail page when a row is tapped. loadData sends the first request, and
 * reaching the bottom of the list sends follow-up requests keyed by the last row's record_id. Both
 * kinds of reply land in onSuccess under id 2019, which fills the items list shared with the
 * adapter and decides whether the empty view shows. While the screen is alive, EventBus events
 * flip the is_attent flag on matching rows.
 */
package com.dralevo.squaredance.activity.temp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.ZBAttentionPersonAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.ZBAttentionPersonEntity;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的人
 *
 */
public class ZBAttentionPersonActivity extends ToolBarBaseActivity {

    private ListView listView;

    private ProgressBar progressBar;

    private ImageView emptyImage;

    private View emptyView;

    private TextView emptyText;
    /**
     * Which list is shown, read from the "type" extra in loadData; -1 when the extra is absent, in
     * which case no request is sent.
     */
    private int type;

    /**
     * Owner of the shown list, sent as the last request argument and compared with the logged-in
     * user to pick the empty-list text.
     */
    private String userId;
    /**
     * The same list object is handed to the adapter in initData, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<ZBAttentionPersonEntity.ZhiBoAttentionPersonItem> items = new ArrayList<ZBAttentionPersonEntity.ZhiBoAttentionPersonItem>();
    private ZBAttentionPersonAdapter adapter;
    //保存下来数据的总量,便于知道是否到底了
    private int totalCount;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<ZBAttentionPersonEntity.ZhiBoAttentionPersonItem> arr = (List<ZBAttentionPersonEntity.ZhiBoAttentionPersonItem>) msg.obj;
                    items.addAll(arr);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    //分页请求的第几页
    private int page = 1;
    /**
     * Rows asked for per request; onSuccess also uses it to decide whether an empty page earns the
     * no-more toast.
     */
    private int pageSize = 10;

    @Override
    protected void initView() {
        setContentView(R.layout.zhibo_attention_act);
        initBackButton();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (ListView) findViewById(R.id.lv);
        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
        emptyText = findView(R.id.tv_empty_desc);
        // Registering here comes before initData; onResume registers again only when unregistered,
        // and onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        adapter = new ZBAttentionPersonAdapter(this, items);
        listView.setAdapter(adapter);
        // The adapter must be attached before loadData, because onSuccess calls
        // notifyDataSetChanged on it.
        loadData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Without this check the activity would register a second time, since initView already
        // registered it on first launch.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus delivers EventEntity posts here on the main thread. A LIVE_UPDATE_ATT event carries
     * a user id string, and every row with that user_id has is_attent flipped: 0 becomes 1, and
     * any other value becomes 0. Events with another key or a null value are ignored.
     */
    public void onEventMainThread(EventEntity event) {
        Logger.d("ZBAttentionPersonActivity", "onEventMainThread--");
        if ("LIVE_UPDATE_ATT".equals(event.key)) {
            if (event.value == null)
                return;
            String user_id = (String) event.value;
            Logger.d("ZBAttentionPersonActivity", "onEventMainThread--user_id" + user_id);
            if (items != null) {
                for (ZBAttentionPersonEntity.ZhiBoAttentionPersonItem item : items) {
                    if (user_id.equals(item.user_id)) {
                        if (item.is_attent == 0) {
                            item.is_attent = 1;
                        } else {
                            item.is_attent = 0;
                        }
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the toolbar title from the type and requests the first page with no cursor, so the
     * record_id, flag and group id are all null. page is reset to 1 so that the first successful
     * reply replaces rows instead of appending. With a type other than 1, 2 or 3 nothing is sent
     * and the progress bar stays visible.
     */
    private void loadData() {
        type = getIntent().getIntExtra("type", -1);
        userId = getIntent().getStringExtra("user_id");
        progressBar.setVisibility(View.VISIBLE);
        page = 1;
        if (type == 1) {
            toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "关注", null);
            //关注
            ApiManager.getInstance().getKApi().getAttentionPersons(this, UserPrefs.getInstance().getUserInfo().getUserId(), 1, pageSize, null, null, null, userId);
        } else if (type == 2) {
            toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "粉丝", null);
            //粉丝
            ApiManager.getInstance().getKApi().getAttentionPersons(this, UserPrefs.getInstance().getUserInfo().getUserId(), 2, pageSize, null, null, null, userId);
        } else if (type == 3) {
            toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "舞队队员", null);
            //舞队队员
            ApiManager.getInstance().getKApi().getAttentionPersons(this, UserPrefs.getInstance().getUserInfo().getUserId(), 3, pageSize, null, null, null, userId);
        }
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.d("ZBAttentionPersonActivity", "position=>" + i);
                Logger.d("ZBAttentionPersonActivity", "进入主播资料详情页");
                ZBAttentionPersonEntity.ZhiBoAttentionPersonItem item = adapter.getItemAt(i);
                // Opens the detail page for the tapped row's user_id.
                ActivityNavigator.startCoachDetail(ZBAttentionPersonActivity.this, new CoachDetailParams(item.user_id, null, null));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when a page request goes out and cleared only when a scroll callback finds the
            // list away from its bottom. That happens once new rows are appended and
            // totalItemCount grows, so repeated requests are held off while the last row stays in
            // view.
            boolean isloading = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list is at its bottom when the first visible position plus the visible count
                // equals the item count, e.g. 5 + 5 == 10.
                boolean atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Paging continues only while fewer rows are held than the server's count.
                    // With a count of 23 and pageSize 10, the third page brings items to 23 and
                    // requests stop.
                    if (!isloading && items.size() > 0 && items.size() < totalCount) {
                        Logger.d("ZBAttentionPersonActivity", "到底了=>" + atBottom);
                        isloading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // The last row's record_id is the cursor for the next page; type 3 also
                        // sends that row's group_id.
                        String recordId = items.get(items.size() - 1).record_id;
                        String groupId = items.get(items.size() - 1).group_id;
                        if (type == 1) {
                            ApiManager.getInstance().getKApi().getAttentionPersons(ZBAttentionPersonActivity.this, UserPrefs.getInstance().getUserInfo().getUserId(), 1, pageSize, recordId, "1", null, userId);
                            Logger.d("ZBAttentionPersonActivity", "load=>AttentionType");
                        } else if (type == 2) {
                            ApiManager.getInstance().getKApi().getAttentionPersons(ZBAttentionPersonActivity.this, UserPrefs.getInstance().getUserInfo().getUserId(), 2, pageSize, recordId, "1", null, userId);
                            Logger.d("ZBAttentionPersonActivity", "load=>FansType");
                        } else if (type == 3) {
                            ApiManager.getInstance().getKApi().getAttentionPersons(ZBAttentionPersonActivity.this, UserPrefs.getInstance().getUserInfo().getUserId(), 3, pageSize, recordId, "1", groupId, userId);
                            Logger.d("ZBAttentionPersonActivity", "load=>DanceType");
                        }

                    }
                } else {
                    isloading = false;
                }
            }
        });
    }

    @Override
    public void onSuccess(int id, String result, Object obj) {
        super.onSuccess(id, result, obj);
        // Hidden for every reply id, since any reply ends the pending request.
        progressBar.setVisibility(View.GONE);
        Logger.d("ZBAttentionPersonActivity", "关注的人_result" + result + "\ndata=>" + obj);
        switch (id) {
            case 2019:
                ZBAttentionPersonEntity entity = (ZBAttentionPersonEntity) obj;
                if (entity.isSuccess()) {
                    ZBAttentionPersonEntity.ZhiBoAttentionPersonData res_data = entity.res_data;
                    if (res_data == null || res_data.list == null || res_data.list.size() == 0) {
                        // An empty page shows the toast only when more than pageSize rows are
                        // held. With 10 rows (one page) nothing is shown; with 11 or more the
                        // toast appears.
                        if (items.size() > pageSize) {
                            ToastUtils.showShortToast(this, getString(R.string.no_more));
                        }
                    } else {
                        // page is 1 only for the first reply after loadData, which replaces the
                        // old rows. Each non-empty reply then increments page, so later pages
                        // append.
                        if (page == 1) {
                            items.clear();
                        }
                        // Taken from each non-empty reply; the scroll listener stops paging once
                        // items reaches it.
                        totalCount = res_data.count;
                        page++;
                        items.addAll(res_data.list);
                        adapter.notifyDataSetChanged();
                    }
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyText.setText(getEmptyHintRes());
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                } else {
                    // The server reported failure. The load-error view shows only when nothing is
                    // loaded, and rows already shown are kept.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyText.setText(R.string.network_unavailable);
                    }
                    Logger.d("ZBAttentionPersonActivity", entity.msg);
                }
                break;
        }

    }

    /**
     * Picks the empty-list text by type and by whether the shown user is the logged-in one; any
     * other type falls back to no_data.
     */
    private int getEmptyHintRes() {
        int hintRes = R.string.no_data;
        switch (type) {
            case 1:
                hintRes = userId.equals(UserPrefs.getInstance().getUserInfo().getUserId()) ? R.string.dj_attention_my_no_data : R.string.dj_attention_other_no_data;
                break;
            case 2:
                hintRes = userId.equals(UserPrefs.getInstance().getUserInfo().getUserId()) ? R.string.dj_fans_my_no_data : R.string.dj_fans_other_no_data;
                break;
            case 3:
                hintRes = userId.equals(UserPrefs.getInstance().getUserInfo().getUserId()) ? R.string.dj_dance_my_no_data : R.string.dj_dance_other_no_data;
                break;
        }
        return hintRes;
    }

    @Override
    public void onFailure(int id, String msg) {
        super.onFailure(id, msg);
        progressBar.setVisibility(View.GONE);
        switch (id) {
            case 2019:
                // A failure with rows already loaded keeps the rows and only shows a toast.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.net_error);
                } else {
                    ToastUtils.showShortToast(this, R.string.net_error);
                }
                break;
        }
    }
}
