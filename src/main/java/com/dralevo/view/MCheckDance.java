/*
 * Compound row widget that inflates a name label, a picture, a check box and a divider into
 * itself, then applies any MCheckDance XML attributes to those children. All three constructors
 * route through init, so views built in code and views built from XML start the same way. The
 * public setters and isChecked later read or change the same child views directly, and no state is
 * kept apart from them.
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

public class MCheckDance extends LinearLayout {


    private TextView tv_name;
    private ImageView iv_pic;
    private CheckBox checkBox;
    private View divider;

    public MCheckDance(Context context) {
        super(context);
        init(context,null);
    }

    public MCheckDance(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MCheckDance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    /**
     * Inflating with this as root attaches the layout's children to this LinearLayout, which is
     * why findViewById on this finds them.
     */
    private void init(Context context,AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_check_dance, this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        divider = findViewById(R.id.divider);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Attributes are read only when XML supplied some, so a view built from code keeps the
        // layout's own defaults.
        if(attrs!=null && attrs.getAttributeCount()>0) {
            TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.MCheckDance);
            if(typedArray!=null){
                int count = typedArray.getIndexCount();
                for(int i=0;i<count;i++){
                    // getIndex yields a position within the MCheckDance styleable, so cases 0 to 3
                    // follow that declaration's order: 0 is the name text, 1 an image resource, 2
                    // the initial check and 3 divider visibility; getIndexCount covers only
                    // attributes actually set.
                    int attr = typedArray.getIndex(i);
                    switch(attr) {
                        case 0:
                            String name=typedArray.getString(attr);
                            tv_name.setText(name);
                            break;
                        case 1:
                            int resourceId = typedArray.getResourceId(attr, 0);
                            // An id of 0 means no image was given, so the layout's own image is
                            // kept.
                            if(resourceId!=0){
                                iv_pic.setImageResource(resourceId);
                            }
                            break;
                        case 2:
                            boolean is_check = typedArray.getBoolean(attr, false);
                            checkBox.setChecked(is_check);
                            break;
                        case 3:
                            // The default is false, so a false value hides the divider with GONE,
                            // which frees its space instead of leaving a gap.
                            boolean show_line = typedArray.getBoolean(attr, false);
                            if(show_line){
                                divider.setVisibility(View.VISIBLE);
                            }else{
                                divider.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returns the TypedArray to the system for reuse, so it must not be read after
                // this.
                typedArray.recycle();
            }
        }
    }


    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }


    public void setName(String name) {
        this.tv_name.setText(name);
    }

    public void setShowLine(boolean isShowLine) {
        if(isShowLine){
            divider.setVisibility(VISIBLE);
        }else{
            divider.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setSrc(int resourceId) {
        iv_pic.setImageResource(resourceId);
    }

    public ImageView getImageView() {
        return iv_pic;
    }
}
