package com.dralevo.view.wheel;

/**
 * 滚轮上的某一项被点击
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
