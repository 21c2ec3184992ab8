/*
 * PagerAdapter wrapper that presents a real adapter with one extra page at each end so a pager can
 * wrap around. Each virtual position is mapped to a real one before delegating, except for
 * fragment adapters, which receive the virtual position as is. The other lifecycle and state calls
 * forward unchanged. With boundary caching on, the first and last real pages are kept in
 * cachedViews when destroyed and handed back on the next instantiate at the same position.
 */
package com.dralevo.view;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapter extends PagerAdapter {
    private SparseArray<CachedItem> cachedViews = new SparseArray<CachedItem>();
    private boolean cachePages;
    private PagerAdapter realAdapter;

    static class CachedItem {
        public CachedItem(ViewGroup container, int position, Object cachedObject) {
            this.container = container;
            this.position = position;
            this.cachedObject = cachedObject;
        }

        ViewGroup container;
        int position;
        Object cachedObject;
    }

    LoopPagerAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
    }

    void setBoundaryCaching(boolean flag) {
        cachePages = flag;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached objects are dropped here without ever being passed to the real adapter's
        // destroyItem.
        cachedViews = new SparseArray<CachedItem>();
        super.notifyDataSetChanged();
    }

    /**
     * Shifts by one and wraps. With 3 real pages, virtual 0 maps to 2 (-1 % 3 is -1, plus 3 gives
     * 2), 1 maps to 0, 3 to 2 and 4 to 0. An empty adapter maps every position to 0.
     */
    int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0)
            return 0;
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0)
            realPosition += realCount;
        return realPosition;
    }

    public int toDisplayPosition(int realPosition) {
        return realPosition + 1;
    }

    private int getFirstPosition() {
        return 1;
    }

    /**
     * With 3 real pages this is 3, so positions 1 to 3 hold the real pages and 0 and 4 are the
     * wrap-around copies.
     */
    private int getLastPosition() {
        return getFirstPosition() + getRealCount() - 1;
    }

    @Override
    public int getCount() {
        // Two more than the real count, one extra page on each side; an empty real adapter still
        // reports 2.
        return realAdapter.getCount() + 2;
    }

    public int getRealCount() {
        return realAdapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return realAdapter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int virtualPosition = position;
        int realPosition = (realAdapter instanceof FragmentPagerAdapter || realAdapter instanceof FragmentStatePagerAdapter) ? virtualPosition : toRealPosition(position);


        if (cachePages) {
            // A cache hit is removed before it is returned, so each cached object is reused at
            // most once.
            CachedItem item = cachedViews.get(position);
            if (item != null) {
                cachedViews.remove(position);
                return item.cachedObject;
            }
        }
        return realAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int virtualPosition = position;
        int pageLeft = getFirstPosition();
        int pageRight = getLastPosition();
        int realPosition = (realAdapter instanceof FragmentPagerAdapter || realAdapter instanceof FragmentStatePagerAdapter) ? virtualPosition : toRealPosition(position);


        // Only the virtual positions holding the first and last real pages are cached. All other
        // positions, and every position when caching is off, are destroyed through the real
        // adapter.
        if (cachePages && (position == pageLeft || position == pageRight)) {
            cachedViews.put(position, new CachedItem(container, realPosition, object));
        } else {
            realAdapter.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        realAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return realAdapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        realAdapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return realAdapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        realAdapter.startUpdate(container);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        realAdapter.setPrimaryItem(container, position, object);
    }
}
