/*
 * A message dialog that shows a text body with an optional title and a close button. Like
 * MenuDialog, it dismisses itself on any touch on the outer area unless
 * setCanceledOnTouchOutside(false) was called. The content is taken in the constructor and applied
 * in onCreate.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.squaredance.R;

/**
 * 消息对话框
 */
public class MessageDialog extends Dialog {
    private CharSequence message;
    private CharSequence title;
    private boolean touchOutsideCancel = true;

    public MessageDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);

        this.message = message;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_message);
        // An empty or null title hides both the title view and its divider line.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
        ((View) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MessageDialog.this.dismiss();
            }
        });
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event on the outer area dismisses the dialog; returning false leaves
                // the event unconsumed.
                if (touchOutsideCancel){
                    MessageDialog.this.dismiss();
                }
                return false;
            }
        });

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.touchOutsideCancel = cancel;
    }
}
