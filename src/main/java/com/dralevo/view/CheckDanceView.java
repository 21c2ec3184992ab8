/*
 * Compound list row that inflates a layout holding a name label, a picture, a checkbox and a
 * divider, and keeps references to those children so the setters and isChecked can forward
 * straight to them. Styled attributes, when supplied, set the initial name, picture, checked state
 * and divider visibility. The checkbox itself holds the checked state.
 */
package com.dralevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;

public class CheckDanceView extends LinearLayout {

    private CheckBox checkBox;
    private TextView nameText;
    private ImageView picView;

    private View divider;

    /**
     * Passes null attributes, so a view built through this constructor starts with whatever the
     * inflated layout defines.
     */
    public CheckDanceView(Context context) {
        super(context);
        initAttrs(context, null);
    }


    /**
     * Inflation must come first, because the lookups below only find children once the layout has
     * been added to this view, and the attribute switch writes into those children.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_check_dance, this);

        nameText = (TextView) findViewById(R.id.tv_name);
        picView = (ImageView) findViewById(R.id.iv_pic);
        divider = findViewById(R.id.divider);
        checkBox = (CheckBox) findViewById(android.support.design.R.id.checkbox);

        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MCheckDance);
            if (typedArray != null) {

                int count = typedArray.getIndexCount();

                for (int i = 0; i < count; i++) {
                    // getIndex yields the styleable index of each attribute that is actually set,
                    // so the case numbers are positions within MCheckDance, and unset attributes
                    // never reach the switch.
                    int attr = typedArray.getIndex(i);
                    switch (attr) {
                        case 0: // name
                            String name = typedArray.getString(attr);
                            nameText.setText(name);
                            break;
                        case 1: // picture resource
                            int src = typedArray.getResourceId(attr, 0);
                            // A resource id of 0 means no usable reference, so the layout's own
                            // image is kept.
                            if (src != 0) {
                                picView.setImageResource(src);
                            }
                            break;
                        case 3: // divider visibility
                            // A missing value reads as false, which hides the divider with GONE so
                            // it takes no space.
                            boolean showLine = typedArray.getBoolean(attr, false);
                            if (showLine) {
                                divider.setVisibility(View.VISIBLE);
                            } else {
                                divider.setVisibility(View.GONE);
                            }
                            break;
                        case 2: // checked state
                            boolean checked = typedArray.getBoolean(attr, false);
                            checkBox.setChecked(checked);

                            break;
                        default:
                            break;
                    }
                }
                // Recycled once, after every index has been read; typedArray must not be read
                // after this point.
                typedArray.recycle();
            }
        }
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setShowLine(boolean showLine) {
        if (showLine)
            divider.setVisibility(View.VISIBLE);
        else
            divider.setVisibility(View.GONE);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Passes the id straight to the ImageView with no zero check, unlike the attribute path.
     */
    public void setSrc(int src) {
        picView.setImageResource(src);
    }

    /**
     * Returns the inflated picture view itself, letting callers change it beyond what setSrc
     * covers.
     */
    public ImageView getImageView() {
        return picView;
    }

}
