/*
 * An EditText that accepts only numeric input and at most 4 characters, set up by init in every
 * constructor.
 */
package com.dralevo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * SMS verification code input: digits only, at most 4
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
        // setFilters replaces the whole filter array, including a maxLength given in XML, with
        // this single four-character limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }
}
