package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 全屏查看聊天图片的视图；close() 以淡出动画关闭（隐藏）自身。
 */
public class SmoothPhotoView extends ImageView {

    public SmoothPhotoView(Context context) {
        super(context);
    }

    public SmoothPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 淡出后隐藏，恢复透明度以便下次显示
     */
    public void close() {
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                setAlpha(1f);
            }
        }).start();
    }
}
