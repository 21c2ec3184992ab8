/*
 * Shows every dance category in a grid loaded by a single request, and opens the category's video
 * list when a cell is tapped. initData asks the secondary provider for indexes 0 to 1500 in one
 * call; there is no load-more. Each successful reply that contains rows replaces items entirely.
 * onSuccess and onFailure for tag 1013 switch the empty view to an empty-data, network-unavailable
 * or net-error state only when no categories are on screen. Otherwise the previous rows stay, and
 * a failure shows a toast.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.HotDanceTypeAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.HotDanceTypeEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

// 舞蹈分类
public class HotDanceTypeActivity extends ToolBarBaseActivity {

    private GridView gridView;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    private HotDanceTypeAdapter adapter;

    private int page = 1;
    private int pageSize = 16;

    private List<HotDanceTypeEntity.HotDanceTypeItem> items = new ArrayList<>();

    /**
     * Message 0 appends the list in obj to items, refreshes the grid and hides the progress bar;
     * message 1 only hides the progress bar. obj must hold HotDanceTypeItem entries because the
     * cast is unchecked.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<HotDanceTypeEntity.HotDanceTypeItem> list = (List<HotDanceTypeEntity.HotDanceTypeItem>) msg.obj;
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
        setContentView(R.layout.hot_dance_type_act);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "舞蹈分类", null);
        initBackButton();

        gridView = (GridView) this.findView(R.id.gridView);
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

        adapter = new HotDanceTypeAdapter(this, items);
        gridView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        // Indexes 0 to 1500 in one request; with no scroll listener, nothing beyond that range is
        // ever fetched.
        ApiManager.getInstance().getSecondaryProvider().getHotDanceTypeList(this, 0, 1500);

    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("HotDanceTypeActivity", "position=>" + position);
                HotDanceTypeEntity.HotDanceTypeItem item = (HotDanceTypeEntity.HotDanceTypeItem) adapter.getItems().get(position);
                // Opens the video list in category mode: type 2 makes HotVideoListTypeAct use
                // item_name as its title and pass item_id on to its tabs.
                startActivity(new Intent(HotDanceTypeActivity.this, HotVideoListTypeAct.class)
                                .putExtra("type", 2)
                                .putExtra("item_id", item.item_id)
                                .putExtra("item_name", item.item_name)
                );
            }
        });
    }

    @Override
    public void onSuccess(int tag, String json, Object t) {
        super.onSuccess(tag, json, t);
        Logger.d("HotDanceTypeActivity", "分类_result=>" + json + "\t" + "data" + t);
        progressBar.setVisibility(View.GONE);


        switch (tag) {
            case 1013:
                HotDanceTypeEntity res = (HotDanceTypeEntity) t;

                if (res.isSuccess()) {
                    HotDanceTypeEntity.HotDanceTypeData res_data = res.res_data;
                    if (res_data != null && res_data.list != null && res_data.list.size() != 0) {
                        List<HotDanceTypeEntity.HotDanceTypeItem> temp = res_data.list;
                        emptyView.setVisibility(View.GONE);
                        // The list is always cleared here, so repeated successful loads replace
                        // categories rather than duplicate them.
                        items.clear();
                        items.addAll(temp);
                        adapter.notifyDataSetChanged();
                        HotDanceTypeEntity.HotDanceTypeItem item = temp.get(0);
                        String item_id = item.item_id;
                    } else {
                        // A reply with no rows only shows a toast; rows from an earlier load stay
                        // on screen.
                        ToastUtils.showShortToast(this, R.string.no_data);
                    }
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        // The empty case uses the empty icon and the empty-video text, unlike the
                        // error states below, which use the load-error icon.
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyText.setText(getResources().getString(R.string.empty_video));
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful reply changes the empty view only when nothing is shown;
                    // existing rows are left without any message.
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
            case 1013:
                // With nothing shown, the error goes to the empty view and the toast is skipped.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.net_error);
                    return;
                }
                ToastUtils.showShortToast(this, getString(R.string.net_error));
                break;
        }
    }

}
