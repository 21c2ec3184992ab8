/*
 * Activity that sets its content to the activity_search_team_history layout in initView; the
 * toolbar setup, data loading and event binding hooks that ToolBarActivity calls are all empty.
 */
package com.dralevo.squaredance.activity.temp;

import android.app.AlertDialog;
import android.view.View;

import com.dralevo.pulltorefresh.PullToLoadingListView;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarActivity;

/**
 * 搜索聊天记录
 */
public class SearchTeamChatHistoryActivity extends ToolBarActivity {

    private PullToLoadingListView listView;
    private View view;
    private AlertDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_team_history);
        initToolbar();
    }

    private void initToolbar() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {

    }
}
