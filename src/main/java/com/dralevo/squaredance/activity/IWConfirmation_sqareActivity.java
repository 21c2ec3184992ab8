/*
 * Offers two options, and each opens its own follow-up activity with the choice in the SQARE_TAG
 * extra before closing this screen.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;

/**
 * @description 广场舞认证
 */
public class IWConfirmation_sqareActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private RelativeLayout firstOption;

    private RelativeLayout secondOption;

    /**
     * Set to 1 for the first option and 0 for the second; it is only used to fill the extra.
     */
    private int choice;

    @Override
    protected void initView() {
        setContentView(R.layout.iwanrenzheng_activity);
        toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);
        initBackButton();
        firstOption = (RelativeLayout) findViewById(R.id.rel1);
        secondOption = (RelativeLayout) findViewById(R.id.rel2);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both options finish after starting the next screen, so pressing back there skips this
        // chooser.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rel1:
                choice = 1;
                intent.putExtra("SQARE_TAG", choice);
                intent.setClass(this, IWConfirmation_sqare_oneActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rel2:
                choice = 0;
                intent.putExtra("SQARE_TAG", choice);
                intent.setClass(this, IWConfirmation_sqare_no_oneActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
