package com.dralevo.view.wheel;

/**
 * 滚轮开始/停止滚动
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
