/*
 * Builds, shows and returns dialogs, and turns their button or item taps into DialogClickListener
 * calls with a which value. The static useCustomDialog flag chooses between the project's
 * MessageDialog and ChoiceDialog and the platform AlertDialog for message and two-button prompts.
 * On both paths, the confirm side reports BUTTON_POSITIVE and the cancel side BUTTON_NEGATIVE.
 * List, bottom-sheet, progress and address pickers use fixed classes whatever the flag says.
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
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.List;

public class DefaultDialogFactory extends DialogFactory {

    /**
     * 是否使用自定义的弹出框样式
     */
    public static boolean useCustomDialog = false;

    @Override
    public Dialog showMessage(Context context, String title, CharSequence content,
            final DialogClickListener listener) {
        Dialog dialog;
        if (useCustomDialog) {
            final MessageDialog msgDialog = new MessageDialog(context, content, title);

            dialog = msgDialog;
            msgDialog.show();
            // The 确定 button is the OK tap here, reported as BUTTON_POSITIVE like the AlertDialog's.
            if (listener != null) {
                msgDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        msgDialog.dismiss();
                        listener.onClick(DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(content);
            // Callers read BUTTON_POSITIVE as the OK tap (a chat message resend, for example).
            builder.setPositiveButton(R.string.ok, listener == null ? null : new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(which);
                }
            });
            // Creates and shows in one step; callers keep the returned dialog to dismiss it.
            dialog = builder.show();
        }
        return dialog;
    }

    @Override
    public Dialog showConfirm(Context context, String title, String content,
            final DialogClickListener listener) {
        // Null labels fall back to "取消" and "确定" on the AlertDialog path, and to the layout text
        // on the ChoiceDialog path.
        return showTwoButtonDialog(context, title, content, null, null, listener);
    }

    @Override
    public Dialog showTwoButtonDialog(Context context, String title, String content,
                                      String positive, String negative, final DialogClickListener listener) {

        // The label passed as positive goes on the cancel side (the left button, or the
        // AlertDialog negative button) and reports BUTTON_NEGATIVE. The label passed as negative
        // goes on the confirm side and reports BUTTON_POSITIVE.
        Dialog dialog;
        if (useCustomDialog) {
            ChoiceDialog choiceDialog = new ChoiceDialog(context, title, content);

            choiceDialog.setLeftButton(positive, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onClick(DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            choiceDialog.setRightButton(negative, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onClick(DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            choiceDialog.show();
            dialog = choiceDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(content);
            // Empty labels fall back to cancel ("取消") and OK ("确定") texts.
            String cancel = TextUtils.isEmpty(positive) ? "取消" : positive;
            String confirm = TextUtils.isEmpty(negative) ? "确定" : negative;

            // AlertDialog closes itself after either button, so the listener only receives the
            // constant.
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(DialogInterface.BUTTON_NEGATIVE);
                    }

                }
            });
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(DialogInterface.BUTTON_POSITIVE);
                    }

                }
            });
            dialog = builder.show();
        }
        return dialog;
    }

    @Override
    public Dialog showListDialog(Context context, String title, List<String> items,
            final DialogClickListener listener) {
        final MenuDialog menuDialog = new MenuDialog(context, items, title);

        menuDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback; which is the tapped item's 0-based position.
                menuDialog.dismiss();
                if (listener != null) {
                    listener.onClick(position);
                }

            }
        });
        menuDialog.show();

        return menuDialog;
    }

    @Override
    public Dialog showProgress(Context context, String content) {
        Dialog progressDialog = new Dialog(context, R.style.translucentDialog);
        progressDialog.setContentView(R.layout.dialog_progress);

        TextView tvProgress = (TextView) progressDialog.findViewById(R.id.tv_progress);
        tvProgress.setText(content);

        DisplayMetrics dm = ViewUtils.getDisplayMetrics(context);

        // The square minimum size is the smaller of screen width and height divided by 2.5,
        // truncated. A 1080 by 1920 screen gives 432 and 768, so 432 px each way.
        int byWidth = (int) (dm.widthPixels / 2.5);
        int byHeight = (int) (dm.heightPixels / 2.5);

        int width = byWidth >= byHeight ? byHeight : byWidth;
        View containerView = progressDialog.findViewById(R.id.ll_container);
        containerView.setMinimumHeight(width);
        containerView.setMinimumWidth(width);
        // The back key can cancel it, and callers dismiss the returned dialog when their work
        // ends.
        progressDialog.setCancelable(true);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public Dialog showBottomList(Context context, List<String> items,
                                 final DialogClickListener listener) {
        // The listener is passed unchanged, so ActionSheetDialog decides which values it reports.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context, items, listener);
        actionSheetDialog.show();
        return actionSheetDialog;
    }

    @Override
    public AddressPickerPopup showAddressPopup(Context context, View attachView, int width,
            boolean focus, final AddressCallback listener) {
        // Returned without any show call in this method; the wrapper below drops selections when
        // no AddressCallback is given.
        AddressPickerPopup mAddressPopWindow = new AddressPickerPopup(context, attachView, width, focus);
        Logger.d("showAddressPopupWindow", "showAddressPopupWindow mAddressPopWindow=" + mAddressPopWindow);
        mAddressPopWindow.setAddressListener(new AddressPickerPopup.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(int which, String province, String code, String city, String district) {
                if (listener != null) {
                    listener.onAddressSelected(which, province, code, city, district);
                }
            }
        });
        return mAddressPopWindow;
    }

}
