/*
 * Shows a fixed customer-service layout under a toolbar with a back button. It loads no data and
 * sets no listeners.
 */
package com.dralevo.squaredance.activity;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;

public class OnlineCustomerServiceActivity extends ToolBarBaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_online_customer_service);

        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), "在线客服", null);

        // Gives the toolbar's back button its behaviour, which the empty initListener does not set
        // up.
        initBackButton();


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
