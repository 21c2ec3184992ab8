/*
 * Pages a list of fragments in a tab pager: the page count and tab titles come from the titles
 * list, and each page is the fragment at the same index.
 */
package com.dralevo.squaredance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * TAB PAGER 适配器
 */
public class TabPagerAdapter extends FragmentTabsAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fragments, fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows titles, so fragments needs at least as many entries or getItem throws
        // for the extra positions.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo leaves in-range positions unchanged; with 3 titles, position 4 would map to
        // title 1.
        return titles.get(position % titles.size());
    }
}
