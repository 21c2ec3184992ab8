package com.dralevo.view.wheel;

/**
 * An item on the wheel was clicked
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
