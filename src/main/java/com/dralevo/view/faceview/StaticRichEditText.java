/*
 * Edit box that re-attaches face images across its whole text after every change, so typed, pasted
 * or inserted face characters show as images. Face size comes from the first FaceView styleable
 * attribute, or else 1.2 times the text size at construction. insertText and deleteBackward let
 * the picker add a face at the cursor and delete as if by key.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dralevo.squaredance.R;

/**
 * 使用DynamicDrawableSpan实现的图文混排EditText，表情图片大小固定。
 *
 */
public class StaticRichEditText extends EditText {

    private int faceSize;

    public StaticRichEditText(Context context) {
        super(context);
        init(context, null);
    }

    public StaticRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StaticRichEditText(Context context, AttributeSet attrs, int defStyle) {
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
        // Computed once from the text size at construction; later text size changes keep this
        // value unless setFaceSize is called. Example: 30 px text gives (int)(36 + 0.5) = 36.
        if (faceSize <= 0) {
            double scale = 1.2;
            faceSize = (int) (getTextSize() * scale + 0.5);
        }
    }

    /**
     * 设置表情的尺寸
     *
     * @param size 尺寸
     */
    public void setFaceSize(int size) {
        faceSize = size;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        FaceManager.getInstance().refreshFaces(getContext(), getText(), faceSize);
    }

    /**
     * 在当前位置插入文字
     *
     * @param text 插入的字符串
     */
    public void insertText(String text) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start < 0) {
            append(text);
        } else {
            // min and max handle a selection dragged backward; a collapsed selection inserts at
            // the cursor.
            getText().replace(Math.min(start, end), Math.max(start, end), text);
        }
    }

    /**
     * 模拟按下删除键
     */
    public void deleteBackward() {
        KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        // Only a key-down event is sent; any deletion it causes is a text change, which triggers
        // the span refresh in onTextChanged.
        dispatchKeyEvent(keyEventDown);
    }
}
