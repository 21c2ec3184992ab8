/*
 * Text view that copies each text passed to setText into a SpannableStringBuilder and adds face
 * images before display. Face size comes from the first FaceView styleable attribute, or else 1.1
 * times the text size. It also keeps a long-press flag for LongPressCheckable that is cleared at
 * each touch down.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.view.LongPressCheckable;

/**
 * 用于显示图文混排的TextView，将文本中的表情字符替换成对应的图片
 *
 */
public class StaticRichTextView extends TextView implements LongPressCheckable {
    private int faceSize;
    private boolean longPress;

    public StaticRichTextView(Context context) {
        super(context);
        init(context, null);
    }

    public StaticRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StaticRichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
            if (a.getIndexCount() > 0) {
                faceSize = a.getDimensionPixelSize(0, 0);
            }
            a.recycle();
        }
        // Example: 20 px text gives (int)(22 + 0.5) = 22 px faces.
        if (faceSize <= 0) {
            double scale = 1.1;
            faceSize = (int) (getTextSize() * scale + 0.5);
        }
    }

    /**
     * 设置表情尺寸
     *
     * @param size 尺寸
     */
    public void setFaceSize(int size) {
        faceSize = size;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        // Spans go on a copy, so the caller's CharSequence is left as it was; null skips span work
        // entirely.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        FaceManager.getInstance().applyFaces(getContext(), ssb, faceSize);
        super.setText(ssb, type);
    }

    // 按下时重置长按标记
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing on down means isChecked reports only a long press flagged since the current
        // touch began.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPress = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isChecked() {
        // True only after setLongPress(true) and before the next touch down.
        return this.longPress;
    }

    @Override
    public void setLongPress(boolean pressed) {
        longPress = pressed;
    }
}
