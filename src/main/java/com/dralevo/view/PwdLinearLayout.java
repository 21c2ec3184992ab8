/*
 * Password entry row that inflates an EditTextWithDel and an eye check box, and lets the check box
 * switch the text between shown and masked. A mode read from XML can fix the text as shown (SHOW)
 * or masked (HIDE) and hide the check box, while CHANGE, the default, keeps the toggle. The
 * listener is installed before the attributes are read, so a fixed mode overrides the state first
 * chosen from the check box's initial value.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.SoftInputUtils;

public class PwdLinearLayout extends LinearLayout {

    /**
     * These match the integer given for the mode attribute; any other value behaves like CHANGE.
     */
    public static final int CHANGE = 0;
    public static final int SHOW = 1;
    public static final int HIDE = 2;

    EditTextWithDel edittext;
    /**
     * Stays 0 (CHANGE) when the attribute is absent.
     */
    int mode;

    public PwdLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PwdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_pwdedittext, this, true);
        setGravity(Gravity.CENTER_VERTICAL);
        edittext = (EditTextWithDel) findViewById(R.id.edittext);
        CheckBox cb_yanjing = (CheckBox) findViewById(R.id.cb_yanjing);
        // Seeds the transformation from the check box's state in the layout, since the listener
        // fires only on later changes.
        if (cb_yanjing.isChecked()) {
            edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        cb_yanjing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An unfocused field is first passed to SoftInputUtils.showSoftInputFromView; a
                // focused one is left as it is.
                if (!edittext.hasFocus()) {
                    SoftInputUtils.showSoftInputFromView(edittext);

                }
                // HideReturnsTransformationMethod shows the characters, while
                // PasswordTransformationMethod masks them.
                if (isChecked) {
                    edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PwdLinearLayout);
            if (typedArray != null) {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);
                    // Cases are positions in the PwdLinearLayout styleable: 0 is the hint text and
                    // 1 is the mode.
                    switch (attr) {
                        case 0:
                            String hint = typedArray.getString(attr);
                            edittext.setHint(hint);
                            break;
                        case 1:
                            mode = typedArray.getInt(attr, 0);
                            // Hiding the check box removes the only way to switch, so the
                            // transformation set here stays fixed.
                            if (mode == SHOW) {
                                cb_yanjing.setVisibility(View.GONE);
                                edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            } else if (mode == HIDE) {
                                cb_yanjing.setVisibility(View.GONE);
                                edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            }
                            break;
                        default:
                            break;
                    }
                }
                typedArray.recycle();
            }
        }
    }

    /**
     * Exposes the inner field so callers read or change its text themselves.
     */
    public EditTextWithDel getEdittext() {
        return edittext;
    }
}
