package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏
 */
public class SoftInputUtils {

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 为 view 弹出软键盘
     */
    public static void showSoftInputFromView(View view) {
        if (view == null) {
            return;
        }
        getManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInputFromView(View view) {
        if (view == null) {
            return;
        }
        getManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInputFromEditText(EditText editText) {
        hideSoftInputFromView(editText);
    }

    public static void hideSoftInputFromEditText(EditText editText, Activity activity) {
        if (editText == null || activity == null) {
            return;
        }
        getManager(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 输入框取得焦点并弹出软键盘
     */
    public static void focusAndShowSoftInput(EditText editText, Activity activity) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 收起页面当前焦点所在的软键盘
     */
    public static void hideSoftInputFromActivity(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        getManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 稍后（等焦点切换完成）为页面弹出软键盘
     */
    public static void showSoftInputDelayed(final Activity activity) {
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    getManager(activity).showSoftInput(focus, InputMethodManager.SHOW_FORCED);
                } else {
                    getManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }, 200);
    }

    /**
     * 焦点在输入框时收起软键盘
     *
     * @return 确实收起了软键盘时为 true
     */
    public static boolean hideKeyboard(Activity activity, View view) {
        if (view instanceof EditText) {
            return getManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 触点是否落在输入框 view 之内；view 不是输入框时为 false
     */
    public static boolean isTouchInsideEditText(View view, MotionEvent event) {
        if (!(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
