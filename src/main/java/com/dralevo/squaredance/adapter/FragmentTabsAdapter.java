/*
 * Serves a fixed list of fragments to a ViewPager by position, with optional tab titles that can
 * be set after construction.
 */
package com.dralevo.squaredance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabsAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Until setTitles is called every page title is null. Once titles are set, each one is
        // matched to the fragment at the same index.
        return titles != null ? titles.get(position) : null;
    }

    public void setTitles(String[] titleArray){
        // Arrays.asList returns a fixed-size list backed by the given array.
        this.titles = Arrays.asList(titleArray);
    }
}
