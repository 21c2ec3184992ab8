/*
 * On a click, finds the text this span covers by asking the TextView's Spanned content for the
 * span's own start and end, then passes the view and that text to the listener.
 */
package com.dralevo.view.label;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Clickable label: on a click, passes its TextView and the clicked text to OnLinkClickListener
 */
public class ClickSpan extends ClickableSpan {

    private final OnLinkClickListener listener;

    public ClickSpan(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener == null || !(widget instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) widget;
        String text = null;
        CharSequence content = textView.getText();
        if (content instanceof Spanned) {
            Spanned spanned = (Spanned) content;
            int start = spanned.getSpanStart(this);
            int end = spanned.getSpanEnd(this);
            // A span that is not attached to the shown text reports -1, which leaves text null;
            // the listener is still called.
            if (start >= 0 && end >= start) {
                text = spanned.subSequence(start, end).toString();
            }
        }
        listener.onLinkClick(textView, text);
    }
}
