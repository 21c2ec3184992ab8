/*
 * Lays out a clickable horizontal row built in code from two text views: a title read once from
 * the enterTitle XML attribute, and a right-aligned value that callers read and replace through
 * getText and setText.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;

/**
 * Tappable option row: title on the left (attribute enterTitle), the currently chosen value on the right
 */
public class MEnterView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;

    public MEnterView(Context context) {
        this(context, null);
    }

    public MEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels for all four sides; at density 3 this is 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.menter_title_color));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView = new TextView(context);
        valueView.setTextColor(getResources().getColor(R.color.menter_value_color));
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the value all the space the title leaves, so its right
        // gravity pushes the text to the row's right edge.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (attrs != null) {
            // Only inflated views carry attributes, so a row built in code keeps an empty title;
            // the TypedArray is recycled right after reading.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MEnterView);
            titleView.setText(typedArray.getString(R.styleable.MEnterView_enterTitle));
            typedArray.recycle();
        }
        setClickable(true);
    }

    /**
     * Returns the value text, never the title.
     */
    public String getText() {
        return valueView.getText().toString();
    }

    public void setText(String text) {
        valueView.setText(text);
    }
}
