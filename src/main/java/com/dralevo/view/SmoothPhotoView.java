package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen view for chat images; close() fades it out and hides it.
 */
public class SmoothPhotoView extends ImageView {

    public SmoothPhotoView(Context context) {
        super(context);
    }

    public SmoothPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hide after fading out, and restore the alpha for the next time it shows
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
