package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralevo.squaredance.adapter.LikeTextFormatter;

/**
 * List of users who liked: one line of text, with clickable nicknames laid out by LikeTextFormatter
 */
public class LikeListView extends TextView {

    public LikeListView(Context context) {
        super(context);
    }

    public LikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(LikeTextFormatter adapter) {
        adapter.setLikeListView(this);
        adapter.displayLikes();
    }
}
