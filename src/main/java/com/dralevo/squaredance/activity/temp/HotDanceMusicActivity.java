/*
 * Lists popular dance tracks in a paged list view fed by the secondary API provider, and opens the
 * video list for a tapped track. initData requests the first range. onSuccess and onFailure for
 * tag 1014 merge results into items, update page and totalCount, and switch the empty view. The
 * scroll listener requests further ranges from the bottom of the list. Load-more also requires
 * page to be above 1, so no further range is requested until a first page has been counted, either
 * by a success not served from cache or by an error that left rows on screen.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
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
import com.dralevo.squaredance.adapter.HotDanceMusicAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.HotDanceMusicEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

// 热门舞曲
public class HotDanceMusicActivity extends ToolBarBaseActivity {

    private ListView listView;

    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    private HotDanceMusicAdapter adapter;

    private List<HotDanceMusicEntity.HotDanceMusicItem> items = new ArrayList<>();

    /**
     * Stays 1 until a first page is counted; while it is 1 a successful reply clears items, and
     * load-more is held back.
     */
    private int page = 1;
    private int pageSize = 16;

    // 总条数
    private int totalCount;

    /**
     * Message 0 appends the list in obj to items, refreshes the list and hides the progress bar;
     * message 1 only hides the progress bar. obj is cast unchecked, so it must hold
     * HotDanceMusicItem entries.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<HotDanceMusicEntity.HotDanceMusicItem> list = (List<HotDanceMusicEntity.HotDanceMusicItem>) msg.obj;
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
        setContentView(R.layout.hot_dance_music_act);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), " 热门舞曲", null);
        initBackButton();

        listView = (ListView) this.findView(R.id.listView);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyText = (TextView) findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {

        adapter = new HotDanceMusicAdapter(this, items);
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        page = 1;

        // First range is indexes 0 to 15, answered through onSuccess or onFailure with tag 1014.
        ApiManager.getInstance().getSecondaryProvider().getHotDanceMusicList(this, 0, 15);

    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("HotDanceMusicActivity", "position=>" + position);
                HotDanceMusicEntity.HotDanceMusicItem item = (HotDanceMusicEntity.HotDanceMusicItem) adapter.getItems().get(position);
                // Opens the video list in track mode: type 1 makes HotVideoListTypeAct use
                // audio_name as its title and pass audio_id on to its tabs.
                startActivity(new Intent(HotDanceMusicActivity.this, HotVideoListTypeAct.class)
                            .putExtra("type", 1)
                            .putExtra("audio_id", item.audio_id)
                            .putExtra("audio_name", item.audio_name)
                );
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Allows one request per arrival at the bottom; it is cleared only once the last row
            // scrolls out of view.
            boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // For example, after one network page of 16 rows with totalCount 40, page is 2
                    // and the next request asks for 16 to 31. Cached-only rows leave page at 1 and
                    // block this.
                    if (!loadingMore && page > 1 && items.size() > 0 && items.size() < totalCount) {
                        Logger.d("HotDanceMusicActivity", "到底了=>" + isBottom);
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getSecondaryProvider().getHotDanceMusicList(HotDanceMusicActivity.this, items.size(), items.size() + pageSize - 1);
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
        Logger.d("HotDanceMusicActivity", "热门舞曲_result=>" + json + "\n" + "data=>" + t);
        progressBar.setVisibility(View.GONE);
        switch (tag) {
            case 1014:
                HotDanceMusicEntity res = (HotDanceMusicEntity) t;
                if (res.isSuccess()) {
                    HotDanceMusicEntity.HotDanceMusicData res_data = res.res_data;
                    if (res_data != null && res_data.list != null && res_data.list.size() != 0) {
                        // Only the first counted page replaces the list; later pages append.
                        if (page == 1) {
                            items.clear();
                        }
                        totalCount = res_data.count;
                        // Cached replies do not advance page, so the following network reply still
                        // replaces the cached rows.
                        if (!res.useLastCache) {
                            page++;
                        }
                        items.addAll(res_data.list);
                        adapter.notifyDataSetChanged();

                        HotDanceMusicEntity.HotDanceMusicItem item = res_data.list.get(0);
                        String item_id = item.audio_id;
                        String type_name = item.play_count;
                    } else {
                        // A successful reply with no rows shows a toast and keeps items unchanged.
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
                    // With nothing on screen, the empty view reports that the network is
                    // unavailable. With rows shown, page moves off 1 so that those rows are kept
                    // and load-more is allowed.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyText.setText(R.string.network_unavailable);
                    } else if (page == 1) {
                        page++;
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int tag, String info) {
        super.onFailure(tag, info);
        progressBar.setVisibility(View.GONE);
        switch (tag) {
            case 1014:
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.net_error);
                }else{
                    // Same page bump as above, so rows already shown survive the next success and
                    // later ranges append.
                    if (page == 1) {
                        page++;
                    }
                    ToastUtils.showShortToast(this, R.string.net_error);
                }
                break;
        }
    }
}
