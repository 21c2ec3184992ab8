/*
 * Lays out a rich edit box and a face button side by side and tracks which of two input types, 1
 * or 2, is active. The button toggles the type and touching the edit box forces type 1; both
 * report the new type to OnInputTypeChangeListener. Type 2 shows the pressed face icon, any other
 * type the normal one.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewUtils;

/**
 * 包含编辑框与表情列表按钮的视图
 *
 */
public class FaceEditText extends LinearLayout {
    StaticRichEditText editText;
    ImageButton faceButton;

    /**
     * Starts at 0; only setInputType and the two handlers below write it.
     */
    private int inputType;

    private OnInputTypeChangeListener listener;

    private int buttonPaddingH;

    private int buttonPaddingV;

    /**
     * 将类构造成带编辑框与按钮的类
     *
     * @param context 上下文
     * @param attrs   样式属性
     */
    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 将类构造成带编辑框与按钮的类
     *
     * @param context 上下文
     */
    public FaceEditText(Context context) {
        super(context);
        init(context);
    }

    /**
     * 将类构造成带编辑框与按钮的类
     *
     * @param context  上下文
     * @param attrs    样式属性
     * @param defStyle 样式资源
     */
    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 控件初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        // Goes through super because the override below ignores every call.
        super.setOrientation(LinearLayout.HORIZONTAL);

        buttonPaddingH = ViewUtils.dpToPx(context, 5);
        buttonPaddingV = ViewUtils.dpToPx(context, 2);

        faceButton = new ImageButton(context);
        faceButton.setBackgroundDrawable(null);
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在类型1与类型2之间切换
                if (inputType == 1) {
                    inputType = 2;
                } else {
                    inputType = 1;
                }

                setInputType(inputType);

                // 告诉外界输入类型改变
                if (listener != null) {
                    listener.onInputTypeChanged(inputType);
                }
            }
        });

        editText = new StaticRichEditText(context);
        editText.setMaxLines(3);
        editText.setBackgroundResource(R.drawable.input_text_bg);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Caps input at 140 characters; a face counts as one character because its inline text is
        // a single char.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });// 最大输入长度
        int padding = ViewUtils.dpToPx(context, 10);
        editText.setPadding(padding, padding / 2, padding, padding / 2);

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event switches to type 1 and notifies, on every press even when
                // already type 1. Returning false leaves the touch to the edit box for focus and
                // cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.d("event.getAction() == MotionEvent.ACTION_DOWN");
                    setInputType(1);

                    // 告诉外界输入类型改变
                    if (listener != null) {
                        listener.onInputTypeChanged(inputType);
                    }

                }
                return false;
            }
        });

        this.editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the edit box the row's remaining width after the button.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        addView(editText, lp);
        addView(faceButton);

        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public final void setOrientation(int orientation) {
        // 方向固定为水平，忽略外部设置
    }

    /**
     * The button's icon and padding are set only through this method, and it does not notify the
     * listener.
     */
    public void setInputType(int type) {
        this.inputType = type;

        if (type == 2) {
            faceButton.setImageResource(R.mipmap.icon_biaoqing_pre);
        } else {
            faceButton.setImageResource(R.mipmap.icon_biaoqing);
        }
        faceButton.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
    }

    public StaticRichEditText getEditText() {
        return editText;
    }

    public void setOnInputTypeChangerListener(OnInputTypeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 改变表情列表输入的监听
     */
    public interface OnInputTypeChangeListener {
        /**
         * 改变输入的事件
         *
         * @param type 改变的类型
         */
        void onInputTypeChanged(int type);
    }
}
