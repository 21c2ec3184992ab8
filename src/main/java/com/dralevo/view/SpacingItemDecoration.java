package com.dralevo.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Description: 列表间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;//间距

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An even adapter position pads only the right side and an odd one only the left. Top and
        // bottom are always zero.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
        }
        outRect.bottom = 0;
        outRect.top = 0;
    }
}
