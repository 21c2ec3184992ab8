package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralevo.squaredance.adapter.LikeTextFormatter;

/**
 * 点赞人列表：一行文字，由 LikeTextFormatter 排出可点击的昵称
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
