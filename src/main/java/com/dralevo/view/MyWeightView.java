/*
 * RelativeLayout that forces its height to a width:height weight ratio, 16:9 unless set in XML, by
 * rewriting the height spec before normal measuring.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralevo.squaredance.R;

/**
 * 适配固定长宽比
 */
public class MyWeightView extends RelativeLayout {

    private int widthWeight = 16;
    private int heightWeight = 9;

    public MyWeightView(Context context) {
        // Delegates with null attrs, so instances created in code keep 16:9.
        this(context, null);
    }

    public MyWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyWeightView);
            if (typedArray != null) {
                final int indexCount = typedArray.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    final int attr = typedArray.getIndex(i);
                    switch (attr) {
                        // Only attributes present in XML are visited, so each weight keeps its
                        // field default unless it is set.
                        case R.styleable.MyWeightView_height_weight:
                            heightWeight = typedArray.getInteger(attr, 9);
                            break;
                        case R.styleable.MyWeightView_width_weight:
                            widthWeight = typedArray.getInteger(attr, 16);
                            break;
                    }
                }
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dstWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);

        // Height = width / widthWeight * heightWeight, truncated: 1080 px wide at 16:9 gives
        // 607.5, so 607.
        int h = (int) (1f * dstWidth / widthWeight * heightWeight);
        // Height is forced EXACTLY whatever the parent asked, while width keeps its incoming size
        // and mode.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dstWidth, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
