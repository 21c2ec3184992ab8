/*
 * Restores full window opacity when the MorePop menu closes, whether togglePopMenu closed it or a
 * tap outside did.
 */
package com.dralevo.squaredance.utils;

import android.view.WindowManager;
import android.widget.PopupWindow;

class MorePopDismissListener implements PopupWindow.OnDismissListener {
    final MorePop morePop;

    MorePopDismissListener(MorePop morePop) {
        super();
        this.morePop = morePop;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = morePop.mActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        morePop.mActivity.getWindow().setAttributes(lp);
    }
}
