/*
 * Page indicator contract: it listens to ViewPager page changes, binds to a pager with an optional
 * start position, forwards events to another listener and refreshes after data changes.
 */
package com.dralevo.autoscrollview.adapter.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
