package com.dralevo.squaredance.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只需关心文字变化的 TextWatcher：子类只实现 onTextChanged
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {
    }
}
