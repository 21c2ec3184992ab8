/*
 * Supplies a placeholder fragment whose view is the fragment_empty layout, inflated without a
 * parent from the inherited callback context, with no listeners or data loading.
 */
package com.dralevo.squaredance.live;

import android.view.LayoutInflater;
import android.view.View;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.circle.BaseFragment;

public class LiveEmptyFragment extends BaseFragment {

    @Override
    protected View createView() {
        return LayoutInflater.from(callback).inflate(R.layout.fragment_empty, null);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

}
