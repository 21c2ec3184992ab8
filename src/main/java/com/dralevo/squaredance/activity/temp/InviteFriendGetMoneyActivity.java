/*
 * Toolbar-based screen whose view, data and listener setup hooks all do nothing, so it adds no
 * layout or behaviour.
 */
package com.dralevo.squaredance.activity.temp;

import com.dralevo.squaredance.ToolBarBaseActivity;

public class InviteFriendGetMoneyActivity extends ToolBarBaseActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
