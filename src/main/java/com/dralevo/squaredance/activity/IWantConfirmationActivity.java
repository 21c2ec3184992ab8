/*
 * Entry page of line-dance certification: tapping either of two rows opens a different first page,
 * sends the choice as the "flag" int extra, and closes this page.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;

public class IWantConfirmationActivity extends ToolBarBaseActivity implements View.OnClickListener{

	private RelativeLayout rel1Layout;
	private RelativeLayout rel2Layout;
	/*
	 * 传给下一页的标志
	 * 1 选择 rel1
	 * 0 选择 rel2
	 */
	private int flag;

	@Override
	protected void initView() {
		setContentView(R.layout.iwanrenzheng_activity);
		toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
		initBackButton();
		rel1Layout = (RelativeLayout) findViewById(R.id.rel1);
		rel2Layout = (RelativeLayout) findViewById(R.id.rel2);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		// Both rows share this activity as their listener, and onClick tells them apart by view
		// id.
		rel1Layout.setOnClickListener(this);
		rel2Layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
        switch (view.getId()){
            case R.id.rel1:
            	// rel1 sends flag 1 to IWantConfirmation_oneActivity, and rel2 sends flag 0 to
            	// IWantConfirmation_no_oneActivity. finish removes this chooser from the back
            	// stack.
            	flag = 1;
                intent.putExtra("flag", flag);
                intent.setClass(this, IWantConfirmation_oneActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rel2:
            	flag = 0;
            	intent.putExtra("flag", flag);
            	intent.setClass(this, IWantConfirmation_no_oneActivity.class);
            	startActivity(intent);
            	finish();
            	break;
            default:
                break;
        }
	}
}
