package com.dralevo.squaredance.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for when only text changes matter: subclasses implement only onTextChanged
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
