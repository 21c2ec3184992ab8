/*
 * Displays the near-user layout and nothing more; its data and listener hooks are empty, so the
 * screen stays static.
 */
package com.dralevo.squaredance.activity;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;

public class NearUserActivity extends BaseActivity {
	@Override
	protected void initView() {
		setContentView(R.layout.home_activity_near_user);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}
}
