/*
 * Shows received gifts on two swipeable tabs, each a ReceivedGiftFragment built with its own
 * integer argument, with a sliding tab strip above them. initView binds the pager, tab strip and
 * toolbar, and initData, which uses those fields and so must run after it, builds the pages and
 * links the strip to the pager.
 */
package com.dralevo.squaredance.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.TabPagerAdapter;
import com.dralevo.squaredance.circle.ReceivedGiftFragment;
import com.dralevo.view.SlidingTabLayout;
import com.dralevo.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftListActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ToolBarView toolBar;

    private List<Fragment> fragments;
    TabPagerAdapter pagerAdapter;
    private List<String> titles;

    @Override
    protected void initView() {
        // The layout must provide the viewpage, tab_item and toolbar ids that the lookups below
        // expect.
        setContentView(R.layout.activity_diamond_detail);
        viewPager = (ViewPager) findView(R.id.viewpage);
        tabLayout = (SlidingTabLayout) findView(R.id.tab_item);
        toolBar = (ToolBarView) findView(R.id.toolbar);
    }

    @Override
    protected void initData() {
        toolBar.setTextTitleCenter("收到的礼物");

        fragments = new ArrayList<>();

        // The adapter pairs pages with titles by index: argument 2 goes with the first title and
        // argument 1 with the second. Both lists must keep the same length and order.
        fragments.add(new ReceivedGiftFragment().newInstance(2));
        fragments.add(new ReceivedGiftFragment().newInstance(1));

        titles = new ArrayList<>();
        titles.add("钻石礼物");
        titles.add("金币礼物");


        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter has to be set
        // before this call.
        tabLayout.setViewPager(viewPager);
        tabLayout.setIndicatorColor(getResources().getColor(R.color.red_2));

        tabLayout.setTextSelectColor(getResources().getColor(R.color.red_2));
    }

    @Override
    protected void initListener() {

    }
}
