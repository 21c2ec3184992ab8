/*
 * Shows the user's collected videos in a list, loaded by one request whose result is handled under
 * code 3001. Tapping a row opens the video player with that item's video_id. A successful load
 * also saves the number of items into the stored user info. The empty view switches between the
 * "nothing collected" state, set through updateEmptyView, and a network-error state.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.CollectAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.CollectEntity;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class MyShouCangActivity extends BaseActivity {
    ToolBarView toolBar;
    ListView listView;
    CollectAdapter adapter;
    View emptyView;
    ImageView emptyImage;
    TextView emptyDesc;

    CollectEntity.CollectItem currentItem;
    /**
     * The adapter receives this list in initData, and onSuccess refills it in place.
     */
    List<CollectEntity.CollectItem> items = new ArrayList<>();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_listview);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        listView = (ListView) findView(R.id.listview);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyDesc = (TextView) findView(R.id.tv_empty_desc);


    }

    @Override
    protected void initData() {
        toolBar.setTextTitleCenter("我的收藏");

        adapter = new CollectAdapter(this, currentItem, items);
        listView.setAdapter(adapter);

        ApiManager.getInstance().getSecondaryProvider().requestCollectList(this, 1000, null, 1);

    }

    @Override
    protected void initListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectEntity.CollectItem item = adapter.getItemAt(position);
                MyShouCangActivity.this.startActivity(new Intent(MyShouCangActivity.this, VideoPlayerActivity.class).putExtra("video_id", item.video_id));
            }
        });
    }

    @Override
    public void onSuccess(int what, String url, Object result) {

        switch (what) {
            case 3001:
                CollectEntity entity = (CollectEntity) result;
                if (entity.isSuccess()) {
                    List<CollectEntity.CollectItem> list = entity.res_data.list;
                    // Only a non-empty list replaces the items. An empty or null list leaves the
                    // previous items as they were, and updateEmptyView then decides from those.
                    if (list != null && list.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        items.clear();
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                    // Stores the count shown after this response. For example, five collected
                    // videos store 5.
                    UserPrefs.getInstance().getUserInfo().setColCount(items.size());
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDesc.setText("网络异常");
                }
                break;
        }
        super.onSuccess(what, url, result);
    }

    /**
     * Decides from items alone. With zero items it shows the empty icon and the no-collection
     * text; otherwise it hides the empty view.
     */
    public void updateEmptyView() {

        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.icon_empty);
            emptyDesc.setText(R.string.no_data_shoucang);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(int what, String error) {
        super.onFailure(what, error);
        switch (what) {
            case 3001:
                // Unlike the unsuccessful-response case in MyGroupActivity, this error view is
                // shown even when items are already listed.
                emptyView.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.icon_load_error);
                emptyDesc.setText("网络异常");
                break;

        }
    }

}
