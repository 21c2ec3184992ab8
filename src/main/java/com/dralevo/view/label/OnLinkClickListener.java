package com.dralevo.view.label;

import android.widget.TextView;

/**
 * 标签文字被点击
 */
public interface OnLinkClickListener {
    void onLinkClick(TextView view, String string);
}
