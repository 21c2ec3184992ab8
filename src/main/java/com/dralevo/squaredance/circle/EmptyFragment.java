/*
 * Fragment that only inflates an empty layout, loading no data and setting no listeners.
 */
package com.dralevo.squaredance.circle;

import android.view.View;

import com.dralevo.squaredance.R;

/**
 * 空fragment
 */
public class EmptyFragment extends BaseFragment{

	@Override
	protected View createView() {
		return inflater.inflate(R.layout.empty_fragment_view, null);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		
		
	}

	
}
