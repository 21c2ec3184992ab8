/*
 * Shows a full-screen, untitled dialog that asks the user to bind a phone number. showDialog
 * builds and shows the dialog each time it is called and fills in the title if one was given. The
 * close icon only dismisses the dialog. The bind button starts InputPhoneNoActivity with type 2
 * and the flag from the constructor, then dismisses the dialog.
 */
package com.dralevo.squaredance.activity.temp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;

public class NoBindPhoneDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private String title;
    private TextView titleText;
    /**
     * Passed unchanged as the type_goto extra.
     */
    private int gotoType;

    /**
     * 未绑定手机号码弹窗
     */
    public NoBindPhoneDialog(Context context, String title, int flag) {
        this.context = context;
        this.title = title;
        gotoType = flag;
    }

    public Dialog showDialog() {
        dialog = new Dialog(context, R.style.customProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.no_bind_phone, null);
        view.findViewById(R.id.iv_dele).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.btn_bind_phone).setOnClickListener(this);

        // Must run after titleText has been looked up just above.
        fillTitle();//设置弹窗内容
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // The title feature is requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The reference is dropped only when the dialog was showing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * With a null title, the layout's own text stays.
     */
    private void fillTitle() {
        if (title == null || context == null) {
            return;
        }
        titleText.setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_dele:
                dismissDialog();
                break;
            case R.id.btn_bind_phone:
                Intent intent = new Intent(context, InputPhoneNoActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("type_goto", gotoType);
                context.startActivity(intent);
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
