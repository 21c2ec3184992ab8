package com.dralevo.view.label;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 拼接协议文字：普通文字与可点击的标签（标签的 level 即文字颜色）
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
        // 颜色在点击样式之后设置，覆盖默认的链接颜色
        builder.setSpan(new ForegroundColorSpan(label.getLevel()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // 让标签可以点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return builder;
    }
}
