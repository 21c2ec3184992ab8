/*
 * Loads every stored GroupMessage through GroupMessageDao and shows them in a pull-to-refresh
 * list. The adapter is created inside the load callback, so the list has no adapter until the load
 * completes. Each resume sets the unread count of the FROM_TYPE_VERIFICATION message-list entry
 * back to zero.
 */
package com.dralevo.squaredance.activity;

import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.GroupMessageAdapter;
import com.dralevo.squaredance.bean.GroupMessage;
import com.dralevo.squaredance.db.GroupMessageDao;
import com.dralevo.squaredance.db.MessageListDao;
import com.dralevo.squaredance.listener.ListCallback;

import java.util.List;

public class ValidationMessageActivity extends ToolBarBaseActivity {
    private PullToRefreshListView listView;
    private GroupMessageAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_validation_message);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.title_2), null);
        initBackButton();
        listView = findView(R.id.listView);
        GroupMessageDao.loadAllGroupMessages(new ListCallback<GroupMessage>() {
            @Override
            public void onListLoaded(List<GroupMessage> list) {
                // A new adapter is built around the list exactly as it was loaded.
                adapter = new GroupMessageAdapter(ValidationMessageActivity.this, list);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onResume() {
        // 清除未读消息条数
        MessageListDao.setMsgCount("FROM_TYPE_VERIFICATION", 0, null);
        super.onResume();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }
}
