/*
 * Shows the team chat history search layout; setupHistory, initData and initListener have empty
 * bodies, so the screen shows its layout and nothing more.
 */
package com.dralevo.squaredance.activity;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;

public class SearchTeamChatHistoryActivity extends ToolBarBaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_team_history);
        setupHistory();
    }

    private void setupHistory() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
