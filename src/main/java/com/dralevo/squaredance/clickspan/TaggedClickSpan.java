/*
 * Defines a ClickableSpan that hands its stored tag object to an ItemCallback when tapped. It
 * draws in a fixed link color without underline or shadow. A checked LongPressCheckable widget
 * suppresses the callback.
 */
package com.dralevo.squaredance.clickspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.view.LongPressCheckable;

/**
 * A clickable span that passes its tag to the listener when it's clicked.
 */
public class TaggedClickSpan extends ClickableSpan {

    private final ItemCallback listener;
    private Object tag;

    int linkColor;

    public TaggedClickSpan(ItemCallback listener, Object obj) {
        this.listener = listener;
        this.tag = obj;
        // Resolved once at construction through the application instance.
        linkColor = MyApplication.getInstance().getResources().getColor(R.color.circle_click_able);
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof LongPressCheckable) {
            LongPressCheckable checkable = (LongPressCheckable) widget;
            // A checked widget swallows the click, and a null listener makes the click a no-op.
            if (listener != null && !checkable.isChecked()) {
                listener.onItem(tag);
            }
        } else {
            if (listener != null) {
                listener.onItem(tag);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
