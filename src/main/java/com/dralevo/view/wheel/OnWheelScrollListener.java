package com.dralevo.view.wheel;

/**
 * The wheel started / stopped scrolling
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
