/*
 * Compound view that inflates a layout holding a ProgressImage and a TextView, then applies the
 * optional text, icon, text color and text size attributes from XML. The three public setters
 * forward straight to those two children, which every constructor sets up through init before any
 * setter can be called.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;

/**
 * Description: 图片显示 和 文字显示 并列
 */
public class MImageTextView extends RelativeLayout {
    private ProgressImage progressImage;
    private TextView textView;
    /**
     * Fallback for the text_size attribute only; a size read from XML replaces it and is applied
     * in pixels.
     */
    private int textSize = 13;

    public MImageTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_image_text, this);
        progressImage = (ProgressImage) findViewById(R.id.iv_image);
        textView = (TextView) findViewById(R.id.tv_text);

        // Only attributes actually set in XML show up in the index loop, so each child keeps its
        // layout-defined value for any attribute left out.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MImageTextView);
            if (typedArray != null) {
                final int indexCount = typedArray.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    final int attr = typedArray.getIndex(i);
                    switch (attr) {
                        case R.styleable.MImageTextView_bottom_text:
                            textView.setText(typedArray.getString(attr));
                            break;
                        case R.styleable.MImageTextView_icon_src:
                            int resId = typedArray.getResourceId(attr, 0);
                            progressImage.setImageResource(resId);
                            break;
                        case R.styleable.MImageTextView_text_color:
                            // text_color is read as a resource id and resolved through
                            // getResources, so it expects a reference to a color resource rather
                            // than a literal color value.
                            int color = typedArray.getResourceId(attr, 0);
                            textView.setTextColor(context.getResources().getColor(color));
                            break;
                        case R.styleable.MImageTextView_text_size:
                            // The dimension arrives as whole pixels, which is why it is applied
                            // with COMPLEX_UNIT_PX; for example 14sp at a scaled density of 2.0
                            // gives 28.
                            textSize = typedArray.getDimensionPixelSize(attr, textSize);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            break;
                    }
                }
                // Recycling returns the TypedArray to the shared pool, so it must not be read
                // after this line.
                typedArray.recycle();
            }
        }
    }

    /**
     * 设置文字
     */
    public void setText(String str) {
        textView.setText(str);
    }

    /**
     * 文字大小
     */
    public void setTextSize(int size) {
        // The single-argument TextView.setTextSize treats the number as sp, unlike the pixel value
        // used for the XML attribute.
        textView.setTextSize(size);
    }

    /**
     * 设置进度
     */
    public void setProgress(int value) {
        progressImage.setProgress(value);
    }
}
