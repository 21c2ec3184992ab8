/*
 * Builds and shows the app's dialogs: two-button choice, progress, item list, action sheet and
 * single-button message dialogs. Each method shows its dialog before returning it, so callers get
 * an already visible Dialog they can dismiss later. Button presses are reported through
 * DialogCallBack as YES or CANCEL, and item picks as the item position. The static SELF switch
 * chooses between the app's own dialog classes and the platform AlertDialog for the choice and
 * message dialogs.
 */
package com.dralevo.squaredance.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.List;

public class DialogImpl extends IDialog {

    /**
     * Static switch read on every call: false (the default) uses AlertDialog, true uses
     * ChooseDialog and MessageDialog. Because it is static, changing it affects every later
     * dialog.
     */
    public static boolean SELF = false;

    @Override
    public Dialog showChooseDialog(Context mContext, String title, String msg, final DialogCallBack callBack) {
        // Passes null labels, so the AlertDialog path falls back to its default button texts.
        return showChooseDialog(mContext, title, msg, null, null, callBack);
    }

    @Override
    public Dialog showChooseDialog(Context mContext, String title, CharSequence msg, String leftTxt, String rightTxt,
                                   final DialogCallBack callBack) {

        Dialog mDialog;

        if (SELF) {
            ChooseDialog chooseDialog = new ChooseDialog(mContext, msg, title);
            chooseDialog.setLeftButton(leftTxt, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onClick(CANCEL);
                    }
                }
            });
            chooseDialog.setRightButton(rightTxt, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onClick(YES);
                    }
                }
            });

            chooseDialog.show();
            mDialog = chooseDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(msg);


            // Null or empty labels fall back to the fixed Chinese texts below.
            if (TextUtils.isEmpty(leftTxt)) {
                leftTxt = "取消";
            }

            if (TextUtils.isEmpty(rightTxt)) {
                rightTxt = "确定";
            }

            // The left (negative) button reports CANCEL and the right (positive) button reports
            // YES. Pressing back or tapping outside closes the dialog without calling the
            // callback, because no cancel listener is set.
            builder.setNegativeButton(leftTxt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) {
                        callBack.onClick(CANCEL);
                    }
                }
            });

            builder.setPositiveButton(rightTxt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) {
                        callBack.onClick(YES);
                    }
                }
            });
            // builder.show() creates the dialog and displays it in one step.
            mDialog = builder.show();
        }
        return mDialog;
    }

    @Override
    public Dialog showProgressDialog(Context context, String message) {
        final Dialog mDialog = new Dialog(context, R.style.dialog);
        mDialog.setContentView(R.layout.view_progress_dialog);
        TextView tv_msg = (TextView) mDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(message);

        // The minimum size is a square whose side is the smaller of width/2.5 and height/2.5. For
        // example, a 1080x1920 screen gives 432 and 768, so the side is 432 px.
        DisplayMetrics metrics = ViewUtils.getDisplayMetrics(context);
        int d_w = (int) (metrics.widthPixels / 2.5);
        int d_h = (int) (metrics.heightPixels / 2.5);
        int d_min = d_w < d_h ? d_w : d_h;

        View base_bg = mDialog.findViewById(R.id.base_bg);
        base_bg.setMinimumHeight(d_min);
        base_bg.setMinimumWidth(d_min);

        // Back can close the progress dialog, so callers should not assume it stays up until they
        // dismiss it.
        mDialog.setCancelable(true);
        mDialog.show();
        return mDialog;
    }

    @Override
    public Dialog showItemDialog(Context mContext, String title, List<String> itemData, final DialogCallBack callBack) {
        final MenuDialog dialog = new MenuDialog(mContext, itemData, title);

        // The menu is dismissed before the callback runs. The callback receives the zero-based
        // position, which never clashes with the negative YES and CANCEL values.
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.onClick(position);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showActionSheetDialog(Context mContext, List<String> itemData, final DialogCallBack callBack) {

        // The callback is handed straight to ActionSheetDialog, which reports the choices itself.
        ActionSheetDialog dialog = new ActionSheetDialog(mContext, itemData, callBack);
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showMessageDialog(Context mContext, String title, CharSequence msg, final DialogCallBack callBack) {

        Dialog mDialog;

        if (SELF) {
            MessageDialog messageDialog = new MessageDialog(mContext, msg, title);
            messageDialog.show();
            mDialog = messageDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(msg);
            // A null listener means the OK button only closes the dialog; any result is reported
            // through the dismiss listener below.
            builder.setNeutralButton(R.string.btn_ok, null);
            mDialog = builder.show();
        }
        // The dismiss listener fires however the dialog closes (button, back or dismiss()), and it
        // always reports YES.
        if (callBack != null) {
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    callBack.onClick(YES);
                }
            });
        }
        return mDialog;
    }
}
