/*
 * Extends EditText so that a delete icon appears in the right compound-drawable slot only while
 * the field has focus and holds text. A touch that ends over that icon clears the text. The icon
 * state is rechecked on every text change, on every focus change, and once at construction.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dralevo.squaredance.R;

/**
 * Input field with a clear button: shows a delete icon on the right when focused and not empty; tapping the icon clears the text
 */
public class EditTextWithDel extends EditText {

    private Drawable deleteDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        deleteDrawable = getResources().getDrawable(R.mipmap.icon_edit_delete);
        // setCompoundDrawables draws with the bounds already set, so without this the icon would
        // have no size.
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDeleteIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateDeleteIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        // Only the right slot changes; left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? deleteDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clear the text when the finger lifts on the delete icon
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area runs from the icon's left edge to the view's right edge, so the right
            // padding counts as icon; with width 600, padding 20 and icon 40, x from 540 to 600
            // clears the text.
            int iconLeft = getWidth() - getPaddingRight() - deleteDrawable.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth()) {
                // Clearing fires onTextChanged, which hides the icon because the length is now 0;
                // returning true keeps this UP from normal EditText handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
