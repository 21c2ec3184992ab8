/*
 * Shows popular dance teams in a grid, loaded in ranges from the secondary API provider, and opens
 * a team's detail screen when a cell is tapped. initData attaches the adapter to items and
 * requests the first range. onSuccess and onFailure for tag 1012 merge results into items, update
 * page and totalCount, and switch the empty view and progress bar. The scroll listener asks for
 * the next range each time the grid reaches its last row while fewer than totalCount rows are
 * held. Every change to items is followed by notifyDataSetChanged so the grid redraws.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.HotDanceAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.HotDanceEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HotDanceActivity extends ToolBarBaseActivity {

    private GridView gridView;

    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    private HotDanceAdapter adapter;

    /**
     * Rows in display order; later ranges are appended, and the list is cleared only while page is
     * still 1.
     */
    private List<HotDanceEntity.HotDanceItem> items = new ArrayList<>();

    /**
     * Stays 1 until a first response is counted, and while it is 1 a successful response clears
     * items before adding. onSuccess raises it only for responses not served from cache, and
     * onFailure raises it from 1 to 2 when rows are already shown.
     */
    private int page = 1;
    /**
     * Width of each load-more range: with 16 rows held, the next request asks for 16 to 31 (16 +
     * 16 - 1).
     */
    private int pageSize = 16;

    // 总条数
    private int totalCount;

    /**
     * Created on the thread that builds the activity and uses that thread's looper. Message 0
     * appends the list carried in obj, refreshes the grid and hides the progress bar; message 1
     * only hides the progress bar. The cast on obj is unchecked, so a sender must put a list of
     * HotDanceItem there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<HotDanceEntity.HotDanceItem> list = (List<HotDanceEntity.HotDanceItem>) msg.obj;
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1:

                    progressBar.setVisibility(View.GONE);

                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.hot_dance_act);
        initBackButton();
        toolBar.setHeaderTitlesSimple("返回", "热门舞队", null);
        gridView = (GridView) findView(R.id.gridView);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyText = (TextView) findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {

        // A transparent selector removes the default highlight drawn over a pressed or focused
        // cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new HotDanceAdapter(this, items);
        gridView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        // Reset so that the first response clears items instead of appending to rows from an
        // earlier load.
        page = 1;

        // First range is indexes 0 to 15, and the reply arrives through onSuccess or onFailure
        // with tag 1012.
        ApiManager.getInstance().getSecondaryProvider().getHotDanceList(this, 0, 15);
    }

    @Override
    protected void initListener() {
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("HotDanceActivity", "position=>" + position);
                // A null entry at the tapped position falls through to the failure toast below.
                HotDanceEntity.HotDanceItem item = (HotDanceEntity.HotDanceItem) adapter.getItems().get(position);
                if (item != null) {
                    // The detail screen gets the team's user_id under the key coachID, with
                    // group_id and nickname.
                    startActivity(new Intent(HotDanceActivity.this, DanceTeamInfoActivity.class)
                            .putExtra("coachID", item.user_id)
                            .putExtra("group_id", item.group_id)
                            .putExtra("nickname", item.nickname)
                    );
                    return;
                }
                ToastUtils.showShortToast(HotDanceActivity.this, "获取舞队信息失败");
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll fires repeatedly while the grid rests at the bottom, so this flag limits it
            // to one request per arrival there. The flag is cleared only when the last row leaves
            // the screen, not when the response comes back.
            boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom means the visible window ends at the last item; for example, first
                // visible 12 plus 4 visible equals 16 in total.
                boolean isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // No request is made while items is empty or totalCount is still 0, and none
                    // once items.size() reaches totalCount.
                    if (!loadingMore && items.size() > 0 && items.size() < totalCount) {
                        Logger.d("HotDanceActivity", "到底了=>" + isBottom);
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getSecondaryProvider().getHotDanceList(HotDanceActivity.this, items.size(), items.size() + pageSize - 1);
                        Logger.d("HotDanceActivity", "加载更多=>" + totalCount);
                    }
                } else {
                    loadingMore = false;
                }
            }
        });
    }

    @Override
    public void onSuccess(int tag, String json, Object t) {
        super.onSuccess(tag, json, t);
        Logger.d("HotDanceActivity", "热门舞队_result=>" + json + "\n" + "data=>" + t);
        progressBar.setVisibility(View.GONE);
        switch (tag) {
            case 1012:
                HotDanceEntity res = (HotDanceEntity) t;
                if (res.isSuccess()) {
                    HotDanceEntity.HotDanceData res_data = res.res_data;
                    if (res_data != null && res_data.list != null && res_data.list.size() != 0) {
                        List<HotDanceEntity.HotDanceItem> temp = res_data.list;
                        emptyView.setVisibility(View.GONE);
                        if (page == 1) {
                            items.clear();
                        }
                        totalCount = res_data.count;
                        // A response served from cache leaves page at 1, so the next network
                        // response clears and replaces the cached rows instead of duplicating
                        // them.
                        if (!res.useLastCache) {
                            page++;
                        }
                        items.addAll(temp);
                        adapter.notifyDataSetChanged();

                        HotDanceEntity.HotDanceItem item = temp.get(0);
                        String item_id = item.group_id;
                    } else {
                        // A successful reply with no rows is treated as the end of the data: a
                        // toast is shown and items stays as it was.
                        ToastUtils.showShortToast(this, getString(R.string.no_more));
                    }

                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyText.setText(R.string.no_data);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful reply keeps any rows already shown and fills the empty view
                    // only when nothing is displayed.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyText.setText(R.string.network_unavailable);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onFailure(int tag, String info) {
        super.onFailure(tag, info);
        progressBar.setVisibility(View.GONE);
        switch (tag) {
            case 1012:
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.net_error);
                    return;
                }
                ToastUtils.showShortToast(this, getString(R.string.net_error));
                // Rows on screen are kept; moving page from 1 to 2 makes the next successful
                // response append to them instead of clearing them.
                if (page == 1) {
                    page++;
                }
                break;
        }
    }
}
