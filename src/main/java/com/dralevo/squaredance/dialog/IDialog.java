/*
 * Declares the dialog operations and the YES and CANCEL result codes passed to DialogCallBack.
 * getInstance lazily creates one shared DialogImpl that callers use for all dialogs.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

public abstract class IDialog {
    private static IDialog dialog;

    /**
     * These match DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2). Being negative,
     * they stay apart from the item positions that list dialogs report.
     */
    public static final int YES = -1;
    public static final int CANCEL = -2;

    /**
     * Created on the first call, and the same instance is returned on later calls.
     */
    public static IDialog getInstance() {
        if (dialog == null) {
            dialog = new DialogImpl();
        }
        return dialog;
    }

    public abstract Dialog showChooseDialog(Context context, String title, String msg, DialogCallBack callBack);

    public abstract Dialog showChooseDialog(Context context, String title, CharSequence msg, String leftTxt, String rightTxt,
                                            final DialogCallBack callBack);

    public abstract Dialog showProgressDialog(Context context, String message);

    public abstract Dialog showItemDialog(Context mContext, String title, List<String> itemData, DialogCallBack callBack);

    public abstract Dialog showActionSheetDialog(Context mContext, List<String> itemData, DialogCallBack callBack);

    public abstract Dialog showMessageDialog(Context context, String title, CharSequence message, DialogCallBack callBack);
}
