/*
 * Activity base class, built on DanceBaseActivity, that puts every subclass layout inside a shared
 * frame with a ToolBarView. onCreate installs the frame layout and finds the content frame and
 * toolbar before calling the parent's onCreate. The setContentView overrides then replace only the
 * frame's children, not the whole window.
 */
package com.dralevo.squaredance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralevo.DanceBaseActivity;
import com.dralevo.view.ToolBarView;

public abstract class ToolBarActivity extends DanceBaseActivity {
    public ToolBarView toolBar;
    protected FrameLayout contentFrame;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the parent's setContentView because the overrides below write into contentFrame,
        // which is still null at this point.
        super.setContentView(R.layout.activity_toolbar_frame);
        contentFrame = (FrameLayout) findViewById(R.id.flContent);
        toolBar = (ToolBarView) findViewById(R.id.mToolBar);
        toolBar.setHeaderStyle(ToolBarView.HeaderStyle.STANDARD_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the root view's layout_ attributes are not applied when it
        // is added to the frame.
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
        // The params argument is ignored, and the view gets the frame's default layout parameters.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    public void initBackButton() {
        toolBar.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View view) {
                finish();
            }
        });
    }
}
