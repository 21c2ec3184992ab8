package com.dralevo.view.swipeback.app;

import com.dralevo.view.swipeback.SwipeBackLayout;

/**
 * Contract for activities that host a SwipeBackLayout and can be swiped away.
 */
public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public SwipeBackLayout getSwipeBackLayout();

    /**
     * Turns swipe-to-finish on or off.
     */
    public void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contentView and finish the activity
     */
    public void scrollToFinishActivity();
}
