package com.dralevo.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Data adapter for the wheel
 */
public abstract class BaseWheelAdapter {

    /**
     * @return the view for item pos; convertView may be reused (may be null)
     */
    public abstract View getItem(int pos, View convertView, ViewGroup parent);

    public abstract int getItemsCount();
}
