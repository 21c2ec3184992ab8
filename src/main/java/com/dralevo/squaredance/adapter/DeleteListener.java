/*
 * Asks for confirmation before deleting the post stored in the clicked view's tag. Only the
 * dialog's positive button sends the delete request through the social engine, with a
 * DeleteDynamicCallBack that updates the adapter when the reply arrives.
 */
package com.dralevo.squaredance.adapter;

import android.app.Dialog;
import android.view.View;

import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.DanceCircleItem;

class DeleteListener implements View.OnClickListener {
    private final CircleAdapter adapter;

    public DeleteListener(CircleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Declared final so the dialog callback can still reach the item after onClick returns.
        final DanceCircleItem item = (DanceCircleItem) v.getTag();
        IDialog.getInstance().showChooseDialog(adapter.context, null, "确认删除？", new DialogCallBack() {
            @Override
            public void onClick(int witch) {
                if (Dialog.BUTTON_POSITIVE == witch) {
                    DeleteDynamicCallBack callBack = new DeleteDynamicCallBack(adapter, item.dynamic_id);
                    RequestFactory.getInstance().getSocialEngine().deleteDynamic(callBack, item.dynamic_id);
                }
            }
        });
    }
}
