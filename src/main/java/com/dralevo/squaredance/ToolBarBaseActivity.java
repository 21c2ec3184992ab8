/*
 * Same toolbar frame as ToolBarActivity, but built on BaseActivity. BaseActivity's onCreate runs
 * initView, initData and initListener, and the frame and toolbar are found before that call, so a
 * subclass can call setContentView and use toolBar from initView.
 */
package com.dralevo.squaredance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralevo.view.ToolBarView;

public abstract class ToolBarBaseActivity extends BaseActivity {
    public ToolBarView toolBar;
    protected FrameLayout contentFrame;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the parent's setContentView because the overrides below write into contentFrame,
        // which is not assigned yet.
        super.setContentView(R.layout.activity_toolbar_frame);
        contentFrame = (FrameLayout) findViewById(R.id.flContent);
        toolBar = (ToolBarView) findViewById(R.id.mToolBar);
        toolBar.setHeaderStyle(ToolBarView.HeaderStyle.STANDARD_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(layoutResID, null);
        contentFrame.removeAllViews();
        contentFrame.addView(rootView);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params argument is ignored and any earlier content is removed, so each call replaces
        // the screen body while the toolbar stays.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    /**
     * A click on the left toolbar item finishes the activity.
     */
    public void initBackButton() {
        toolBar.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View view) {
                finish();
            }
        });
    }
}
