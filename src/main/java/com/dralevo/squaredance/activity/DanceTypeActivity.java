/*
 * Lets the user pick up to five dance categories from a list fetched from the server, and returns
 * the picked names and ids to the caller. Ids passed in as a comma-separated extra are checked
 * once the category list arrives in onSuccess. There the shared items list, which the adapter also
 * wraps, is refilled. Row taps toggle each item's isCheck flag, and the finish button gathers
 * every checked item into the result intent.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.VideoCateAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.VideoCateEntity;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞蹈类型
 */
public class DanceTypeActivity extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * Backing list shared with the adapter, so it is refilled in place rather than replaced.
     */
    private List<VideoCateEntity.VideoCateItem> items = new ArrayList<>();
    private VideoCateAdapter adapter;
    private ListView listView;
    private Button finishButton;
    /**
     * Ids to pre-check; stays null when the caller passed no extra, which skips pre-checking.
     */
    private String[] selectedIds;

    @Override
    protected void initView() {
        toolBar.setHeaderTitlesSimple("返回", "选择舞蹈分类", null);
        setContentView(R.layout.activity_dance_type);
        listView = (ListView) findView(R.id.listView);
        finishButton = (Button) findView(R.id.btn_finish);
    }

    @Override
    protected void initData() {
        String selectedIdStr = getIntent().getStringExtra("select_item_id");
        if (selectedIdStr != null) {
            // A value such as "3,7" yields {"3","7"}; these are matched against item_id only after
            // the category response arrives.
            selectedIds = selectedIdStr.split(",");
        }
        loadCategories();
        adapter = new VideoCateAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        finishButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoCateEntity.VideoCateItem item = adapter.getCateItem(position);
                // At the limit only unchecked rows are refused, so a checked row can still be
                // cleared to free a slot.
                if (isSelectionFull() && !item.isCheck) {
                    ToastUtils.showShortToast(DanceTypeActivity.this, "最多选择5种舞蹈类型");
                } else {
                    item.isCheck = !item.isCheck;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private boolean isSelectionFull() {
        int selected = 0;
        for (VideoCateEntity.VideoCateItem item : items) {
            if (item.isCheck) {
                selected++;
            }
        }
        // Counts checked items across the whole list and is true only at exactly five, so a tap is
        // blocked when it would make a sixth.
        return selected == 5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                // Names and ids are appended together in list order, so the two result lists stay
                // index-aligned.
                for (VideoCateEntity.VideoCateItem item : items) {
                    if (item.isCheck) {
                        names.add(item.item_name);
                        ids.add(item.item_id);
                    }
                }

                // With nothing checked the activity stays open and no result is set.
                if (names.size() == 0) {
                    ToastUtils.showShortToast(this, "请至少选择一个舞蹈类型");
                    return;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("items_name", names);
                intent.putStringArrayListExtra("items_id", ids);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void loadCategories() {
        ApiManager.getInstance().getSecondaryProvider().requestVideoCategories(this);
    }

    @Override
    public void onSuccess(int result, String msg, Object obj) {
        super.onSuccess(result, msg, obj);
        switch (result) {
            // video category list
            case 3010:
                VideoCateEntity resp = (VideoCateEntity) obj;
                if (resp.isSuccess()) {
                    VideoCateEntity.VideoCateData data = resp.res_data;
                    // Clearing first means a repeated response replaces the list rather than
                    // appending to it.
                    items.clear();
                    if (data.list != null) {
                        items.addAll(data.list);
                    }
                    // pre-check the categories passed in by the caller
                    if (selectedIds != null && selectedIds.length > 0) {
                        for (int i = 0; i < selectedIds.length; i++) {
                            String sid = selectedIds[i];
                            for (VideoCateEntity.VideoCateItem item : items) {
                                // Ids with no matching item are ignored, and a duplicate id just
                                // sets the same flag again.
                                if (sid.equals(item.item_id)) {
                                    item.isCheck = true;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The finish button is made visible only after a successful category load.
                    finishButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
