/*
 * Hosts two tabs of video lists for one dance track or one dance category, chosen by the type
 * extra set by the calling screen. initData reads the extras, sets the toolbar title to the track
 * or category name, and calls setupTabs, which builds one VideoListTypeFragment per tab with the
 * same type and ids. onResume refreshes the tab that is current when the network is connected,
 * which depends on setupTabs having already filled fragments.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.FragmentTabsAdapter;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.vpi.TabPageIndicator;

import java.util.ArrayList;

// 热门舞曲/舞蹈分类 （列表）
public class HotVideoListTypeAct extends ToolBarBaseActivity {

    private TabPageIndicator indicator;
    private ViewPager pager;

    private ArrayList<Fragment> fragments;
    private FragmentTabsAdapter pagerAdapter;
    /**
     * Labels in the same order as the fragments built in setupTabs: label 0 goes with tab 1 and
     * label 1 with tab 2.
     */
    private String[] tabTitles = {"最新发布", "最热视频"};

    @Override
    protected void initView() {

        setContentView(R.layout.hot_videolist_type_act);
        initBackButton();
        indicator = (TabPageIndicator) findView(R.id.page_indicator);
        pager = (ViewPager) findView(R.id.view_pager);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // Defaults to -1. Only 1 (track, sent by HotDanceMusicActivity) and 2 (category, sent by
        // HotDanceTypeActivity) set a title below.
        int type = intent.getIntExtra("type", -1);
        // Each caller sends only one pair of extras, so either the item pair or the audio pair
        // reads back as null.
        String item_id = intent.getStringExtra("item_id");
        String item_name = intent.getStringExtra("item_name");
        String audio_id = intent.getStringExtra("audio_id");
        String audio_name = intent.getStringExtra("audio_name");

        if (type == 1) {
            toolBar.setHeaderTitlesSimple(getString(R.string.title_left), audio_name, null);
        } else if (type == 2) {
            toolBar.setHeaderTitlesSimple(getString(R.string.title_left), item_name, null);
        }
        setupTabs(type, item_id, audio_id);
    }

    private void setupTabs(int type, String itemID, String audioID) {
        fragments = new ArrayList<>();

        // Runs for i = 1 and 2, one fragment per title, and passes i as a string under tab.
        for (int i = 1; i < 3; i++) {
            VideoListTypeFragment fragment = new VideoListTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tab", "" + i);
            Logger.d("HotVideoListTypeAct", "iii=>" + i);
            bundle.putInt("type", type);
            bundle.putString("itemID", itemID);
            bundle.putString("audioID", audioID);
            fragment.setArguments(bundle);
            // Only the first tab starts out marked selected, matching the pager's initial page 0.
            fragment.setSelected(i == 1);
            fragments.add(fragment);
        }
        pagerAdapter = new FragmentTabsAdapter(fragments, getSupportFragmentManager());
        pagerAdapter.setTitles(tabTitles);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pager position maps directly to an index in fragments because the adapter was built
        // from that list in the same order.
        int index = pager.getCurrentItem();
        VideoListTypeFragment fragment = (VideoListTypeFragment) fragments.get(index);
        if (DeviceUtils.isNetworkConnected()) {
            Logger.d("HotVideoListTypeAct", "fragment=>" + fragment);
            fragment.refreshData();
        }
    }

    @Override
    protected void initListener() {

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                VideoListTypeFragment fragment = (VideoListTypeFragment) fragments.get(position);
                if (DeviceUtils.isNetworkConnected()) {
                    Logger.d("HotVideoListTypeAct", "fragment=>" + fragment);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
