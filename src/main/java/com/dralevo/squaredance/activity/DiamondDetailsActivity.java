/*
 * Shows diamond records in two swipeable tabs, each a DiamondRecordFragment, with a tab strip
 * bound to the pager.
 */
package com.dralevo.squaredance.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.TabPagerAdapter;
import com.dralevo.squaredance.circle.DiamondRecordFragment;
import com.dralevo.view.SlidingTabLayout;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class DiamondDetailsActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private List<String> titles;
    private List<Fragment> fragments;
    private ToolBarView toolBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_diamond_detail);
        viewPager = (ViewPager) findView(R.id.viewpage);
        tabLayout = (SlidingTabLayout) findView(R.id.tab_item);
        toolBar = (ToolBarView) findView(R.id.toolbar);
    }

    @Override
    protected void initData() {
        // The title goes on the toolbar looked up from this activity's own layout in initView, so
        // initView must have run first.
        toolBar.setTextTitleCenter("钻石明细");
        fragments = new ArrayList<>();
        // Fragments and titles are paired by index, so newInstance(1) sits under the first title
        // and newInstance(2) under the second; adding a tab needs an entry in both lists.
        fragments.add(DiamondRecordFragment.newInstance(1));
        fragments.add(DiamondRecordFragment.newInstance(2));
        titles = new ArrayList<>();
        titles.add("充值记录");
        titles.add("使用记录");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void initListener() {

    }

}
