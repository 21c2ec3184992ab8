package com.dralevo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that pages in a loop: wraps the given adapter in a LoopPagerAdapter (one extra page at each end);
 * page numbers and callbacks use real page numbers; stopping on an extra end page jumps back to its real page without animation.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapter loopAdapter;
    private OnPageChangeListener outerListener;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(innerListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        setCurrentItem(0, false);
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int displayPosition = loopAdapter != null ? loopAdapter.toDisplayPosition(item) : item;
        super.setCurrentItem(displayPosition, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    private final OnPageChangeListener innerListener = new OnPageChangeListener() {
        private int lastRealPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = loopAdapter.toRealPosition(position);
            // Jumping from an extra end page back to the real page keeps the real page number, so do not notify again
            if (realPosition != lastRealPosition) {
                lastRealPosition = realPosition;
                if (outerListener != null) {
                    outerListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (outerListener != null) {
                int realPosition = loopAdapter != null ? loopAdapter.toRealPosition(position) : position;
                outerListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null && state == SCROLL_STATE_IDLE) {
                int current = LoopViewPager.super.getCurrentItem();
                if (current == 0 || current == loopAdapter.getCount() - 1) {
                    LoopViewPager.super.setCurrentItem(loopAdapter.toDisplayPosition(loopAdapter.toRealPosition(current)), false);
                }
            }
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    };
}
