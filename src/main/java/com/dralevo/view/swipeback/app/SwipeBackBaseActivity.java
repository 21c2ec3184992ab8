package com.dralevo.view.swipeback.app;

import android.os.Bundle;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.view.swipeback.SwipeBackLayout;

/**
 * BaseActivity that can be closed by swiping: the screen content is put into a SwipeBackLayout once created
 */
public abstract class SwipeBackBaseActivity extends BaseActivity implements SwipeBackActivityBase {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so subclasses can call getSwipeBackLayout() in initView
        swipeBackLayout = new SwipeBackLayout(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }
}
