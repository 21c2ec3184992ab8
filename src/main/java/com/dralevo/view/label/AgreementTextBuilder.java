package com.dralevo.view.label;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Builds agreement text: plain text and clickable labels (a label's level is its text color)
 */
public class AgreementTextBuilder {

    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public AgreementTextBuilder(Context context, TextView textView) {
        this.textView = textView;
    }

    public AgreementTextBuilder append(String text) {
        builder.append(text);
        return this;
    }

    public AgreementTextBuilder append(ExtendedLabel label) {
        int start = builder.length();
        builder.append(label.getText());
        int end = builder.length();
        if (label.getListener() != null) {
            builder.setSpan(label.getListener(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Set the color after the click style so it overrides the default link color
        builder.setSpan(new ForegroundColorSpan(label.getLevel()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Make the labels clickable
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return builder;
    }
}
