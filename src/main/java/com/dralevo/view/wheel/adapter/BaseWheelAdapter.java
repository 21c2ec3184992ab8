package com.dralevo.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器
 */
public abstract class BaseWheelAdapter {

    /**
     * @return 第 pos 项的视图，convertView 可复用（可能为 null）
     */
    public abstract View getItem(int pos, View convertView, ViewGroup parent);

    public abstract int getItemsCount();
}
