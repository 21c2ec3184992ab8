/*
 * Lists the user's dance teams so one can be chosen; the choice goes back to the caller as
 * RESULT_OK with group_id and group_name, and the screen closes. initData sends the team request
 * and attaches the adapter to the groups list straight away. The code 3020 reply refills that same
 * list, notifies the adapter and stores the reported count in the user info.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.MyGroupAdapter2;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MyGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所属舞队
 */

public class DanceGroupActivity extends ToolBarBaseActivity {
    
    private ListView listView;
    
    private MyGroupAdapter2 adapter;



    @Override
    protected void initView() {
        toolBar.setHeaderTitlesSimple("返回", "选择所属舞队", null);
        setContentView(R.layout.activity_dance_type);
        listView = (ListView) findView(R.id.listView);
    }


    @Override
    protected void initData() {
        loadMyGroups();
        // groups is created by its field initializer, so the adapter is given an empty list that
        // onSuccess fills in place.
        adapter = new MyGroupAdapter2(this, groups);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight to the adapter's group, whose id and name go
                // back in the result intent.
                MyGroupEntity.MyGroupItem groupItem = adapter.getGroup(position);
                setResult(Activity.RESULT_OK,new Intent().putExtra("group_id",groupItem.group_id)
                        .putExtra("group_name",groupItem.group_name));
                finish();
            }
        });
    }

    private void loadMyGroups() {
        ApiManager.getInstance().getGroupApi().requestMyGroups(this, 500, null,"2");
    }

    /**
     * Declared after the methods that use it but created with the instance, before initView and
     * initData run. It is cleared and refilled rather than reassigned, because it is the list
     * handed to the adapter.
     */
    private List<MyGroupEntity.MyGroupItem> groups = new ArrayList<>();


    @Override
    public void onSuccess(int code, String message, Object data) {
        super.onSuccess(code, message, data);

        switch (code) {
            case 3020:
                MyGroupEntity myGroupEntity = (MyGroupEntity) data;
                if (myGroupEntity.isSuccess()) {
                    MyGroupEntity.MyGroupData res_data = myGroupEntity.res_data;

                    // Clearing first means a repeated reply replaces the rows instead of adding
                    // duplicates; a null list leaves the screen empty.
                    groups.clear();

                    if (res_data.list != null) {
                        groups.addAll(res_data.list);

                    }
                    adapter.notifyDataSetChanged();
                    // The stored count comes from the reply's count field, not from the size of
                    // the list.
                    UserPrefs.getInstance().getUserInfo().setDanceCount(res_data.count);
                }
                break;
        }
    }
}
