// Stand-in for the Loovee common library's ToastUtil: shows a short toast; written for this app,
// called members only.
package com.loovee.common.utils.app;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
