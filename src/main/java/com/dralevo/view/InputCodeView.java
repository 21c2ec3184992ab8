package com.dralevo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 短信验证码输入框：只能输入数字，最多4位
 */
public class InputCodeView extends EditText {

    public InputCodeView(Context context) {
        super(context);
        init();
    }

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }
}
