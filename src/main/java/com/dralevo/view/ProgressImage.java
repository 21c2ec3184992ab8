/*
 * Draws the image, then covers its top part with a translucent mask rectangle whose height grows
 * as progress falls, so nothing is covered at 100.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with progress: the unfinished part (from the top down) is covered by a translucent mask
 */
public class ProgressImage extends ImageView {

    private final Paint maskPaint = new Paint();
    /**
     * 0~100
     */
    private int progress = 100;

    public ProgressImage(Context context) {
        this(context, null);
    }

    public ProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, e.g. 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            // Mask height is the unfinished share of the height: progress 30 on a 200 px view
            // covers 0 to 140.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
        }
    }
}
