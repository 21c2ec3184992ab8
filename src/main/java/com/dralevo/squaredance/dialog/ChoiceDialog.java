/*
 * A two-button choice dialog with an optional title and a translucent style. The setters only
 * store button labels and listeners, and onCreate applies the labels on the first show, so labels
 * set later do not appear. Each button dismisses the dialog first and then calls its listener if
 * one is set.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralevo.squaredance.R;

public class ChoiceDialog extends Dialog {

    String title;
    String content;

    String leftText;
    String rightText;
    View.OnClickListener leftListener;
    View.OnClickListener rightListener;
    int gravity = Gravity.CENTER;
    /**
     * False by default; it replaces the platform's outside-touch flag and is read on every touch
     * of linear_outside.
     */
    private boolean cancelOnOutside;

    public ChoiceDialog(Context context, String title, String content) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        // A null or empty title hides both the title view and its divider line.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
        Button btnLeft = (Button) findViewById(R.id.btn_choose_left);
        // A null or empty label keeps the text from the layout.
        if (!TextUtils.isEmpty(leftText)) {
            btnLeft.setText(leftText);
        }
        btnLeft.setOnClickListener(leftListener);
        // The listener field is read at click time, so a listener changed after showing is still
        // used even though its label is not.
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }

            }
        });

        Button btnRight = (Button) findViewById(R.id.btn_choose_right);
        if (!TextUtils.isEmpty(rightText)) {
            btnRight.setText(rightText);
        }
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }

            }
        });

        // Outside touches dismiss only when cancelOnOutside is set; returning false leaves the
        // event unconsumed.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnOutside) {
                    dismiss();
                }
                return false;
            }
        });

    }

    public void setLeftButton(String text, View.OnClickListener listener) {

        leftText = text;
        leftListener = listener;

    }

    public void setRightButton(String text, View.OnClickListener listener) {

        rightText = text;
        rightListener = listener;

    }

    /**
     * Does not call the superclass, so only the linear_outside handler acts on this flag.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        cancelOnOutside = cancel;
    }


}
