/*
 * Draws one face image in place of the text it spans, loaded on first request and bounded to a
 * square of the given side.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.dralevo.squaredance.api.ErrorReporter;

/**
 * 显示表情图片的Span。
 *
 */
public class FaceSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int drawableId;
    private final int size;
    private Drawable drawable;

    public FaceSpan(Context context, int drawableId, int size) {
        super();
        this.context = context;
        this.drawableId = drawableId;
        this.size = size;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable() {
        // Loading is retried on each call until it succeeds; after a failure the error is reported
        // and null is returned.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(drawableId);
                int twidth = size;
                drawable.setBounds(0, 0, twidth, twidth);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }

        }
        return drawable;
    }
}
