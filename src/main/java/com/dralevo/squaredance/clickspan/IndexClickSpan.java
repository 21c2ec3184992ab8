/*
 * Defines a ClickableSpan that reports its fixed index and mode to a PairCallback. A mode of -2
 * picks a different link color, and a checked LongPressCheckable widget swallows the click.
 */
package com.dralevo.squaredance.clickspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.view.LongPressCheckable;

/**
 * A clickable span that reports its index and mode when it's clicked.
 */
public class IndexClickSpan extends ClickableSpan {

    private final PairCallback listener;
    private int mode;
    int index;
    int linkColor;


    public IndexClickSpan(PairCallback listener, int index, int mode) {
        this.listener = listener;
        this.index = index;
        this.mode = mode;

        // Colors are resolved once here through the application instance, so later theme changes
        // do not reach existing spans.
        if (mode == -2) {
            linkColor = MyApplication.getInstance().getResources().getColor(R.color.circle_hide_tip_txt);
        } else {
            linkColor = MyApplication.getInstance().getResources().getColor(R.color.circle_click_able);
        }
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof LongPressCheckable) {
            LongPressCheckable checkable = (LongPressCheckable) widget;
            // When the widget is checked, the click is ignored and the listener is not called.
            if (listener != null && !checkable.isChecked()) {
                listener.onPair(index, mode);
            }
        } else {
            if (listener != null) {
                listener.onPair(index, mode);
            }
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first so that the color and underline set below take precedence.
        super.updateDrawState(ds);
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
