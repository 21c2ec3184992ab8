package com.dralevo.view.swipeback.app;

import android.os.Bundle;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.view.swipeback.SwipeBackLayout;

/**
 * 可侧滑关闭的 BaseActivity：页面内容创建后放入 SwipeBackLayout
 */
public abstract class SwipeBackBaseActivity extends BaseActivity implements SwipeBackActivityBase {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在 super.onCreate 之前创建，子类的 initView 里就可以调用 getSwipeBackLayout()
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
