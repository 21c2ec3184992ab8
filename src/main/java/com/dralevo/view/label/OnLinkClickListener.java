package com.dralevo.view.label;

import android.widget.TextView;

/**
 * A label's text was clicked
 */
public interface OnLinkClickListener {
    void onLinkClick(TextView view, String string);
}
