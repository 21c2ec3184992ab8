/*
 * Fills its whole area with the background paint, then paints a left-aligned foreground whose
 * width is curValue / maxValue of the view width; each setter triggers a redraw.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: the background fills the width, the foreground draws the used part by the ratio curValue / maxValue (e.g. storage use).
 */
public class ProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long maxValue;
    private long curValue;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#DDDDDD"));
        frontPaint.setColor(Color.parseColor("#FF4081"));
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurValue(long curValue) {
        this.curValue = curValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backPaint);
        // A max of zero or less skips the foreground entirely, which also avoids dividing by zero.
        if (maxValue > 0) {
            // Float division, then clamped to 0..1: cur 3 of max 4 on a 400 px view fills 300 px,
            // and a cur above max fills the full width.
            float ratio = Math.min(1f, Math.max(0f, (float) curValue / maxValue));
            canvas.drawRect(0, 0, width * ratio, height, frontPaint);
        }
    }
}
