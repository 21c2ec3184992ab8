/*
 * Shows short and long toasts through one shared Toast, and builds a yes/no confirm dialog. Every
 * toast overload resolves its text and calls showToast. showToast creates the Toast once on the
 * application context and afterwards only resets its text and duration, so a new message replaces
 * the current one instead of queuing behind it.
 */
package com.dralevo.squaredance.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;

public class ToastUtils {
    /**
     * Built on the application context, so keeping it static holds no Activity; it stays null
     * until the first toast.
     */
    private static Toast toast;

    private static void showToast(Context mContext, String msg, int duration) {
        if (toast == null) {
            // makeText on the next line replaces this instance. The caller's context is not used
            // for the toast, only for resource lookup in the int overloads.
            toast = new Toast(MyApplication.getInstance());
            toast = Toast
                    .makeText(MyApplication.getInstance(), msg, duration);
        }
        // Both are reset on every call because the reused Toast keeps whatever the previous call
        // set.
        toast.setDuration(duration);
        toast.setText(msg);
        toast.show();
    }

    public static void showLongToast(Context mContext, String msg) {
        showToast(mContext, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context mContext, String msg) {
        showToast(mContext, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context mContext, int resId) {
        // Resolved with the caller's context; an unknown id throws Resources.NotFoundException.
        String msg = mContext.getResources().getString(resId);
        showToast(mContext, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context mContext, int resId) {
        String msg = mContext.getResources().getString(resId);
        showToast(mContext, msg, Toast.LENGTH_SHORT);
    }

    /**
     * show / showShort / showMessage / showRes are short toasts, same as showShortToast.
     */
    public static void show(Context mContext, String msg) {
        showShortToast(mContext, msg);
    }

    public static void show(Context mContext, int resId) {
        showShortToast(mContext, resId);
    }

    public static void showShort(Context mContext, String msg) {
        showShortToast(mContext, msg);
    }

    public static void showMessage(Context mContext, String msg) {
        showShortToast(mContext, msg);
    }

    public static void showMessage(Context mContext, int resId) {
        showShortToast(mContext, resId);
    }

    public static void showRes(Context mContext, int resId) {
        showShortToast(mContext, resId);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void showConfirmDialog(Context context, String msg, final OnConfirmListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alertdialog3, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).create();
        // show() comes first so the dialog has installed its own layout before setContentView
        // replaces the window content with the inflated view.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        View yes = view.findViewById(R.id.yes);
        View no = view.findViewById(R.id.no);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_content);
        tv_text.setText(msg);
        // Yes dismisses the dialog and then calls the listener if one was given; no and touches
        // outside only close it.
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
