/*
 * The abstract entry point for showing app dialogs. getInstance creates one DefaultDialogFactory
 * on first use and returns it on every later call.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class DialogFactory {

    /**
     * Null until the first getInstance call; nothing in this class replaces it afterwards.
     */
    private static DialogFactory instance = null;

    public static DialogFactory getInstance() {
        if (instance == null) {
            instance = new DefaultDialogFactory();
        }
        return instance;
    }

    public abstract Dialog showProgress(Context context, String content);

    public abstract Dialog showMessage(Context context, String title, CharSequence content,
            DialogClickListener listener);

    public abstract Dialog showConfirm(Context context, String title, String content,
            DialogClickListener listener);

    /**
     * In DefaultDialogFactory, the positive label sits on the cancel side and the negative label
     * on the confirm side.
     */
    public abstract Dialog showTwoButtonDialog(Context context, String title, String content,
                                               String positive, String negative, DialogClickListener listener);

    public abstract Dialog showListDialog(Context context, String title, List<String> items,
            DialogClickListener listener);

    public abstract Dialog showBottomList(Context context, List<String> items,
                                   DialogClickListener listener);

    /**
     * 地址选择 pop
     */
    public abstract AddressPickerPopup showAddressPopup(Context context, View attachView, int width,
            boolean focus, AddressCallback listener);
}
