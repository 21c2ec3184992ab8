package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Showing and hiding the soft keyboard
 */
public class SoftInputUtils {

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the soft keyboard for view
     */
    public static void showSoftInputFromView(View view) {
        if (view == null) {
            return;
        }
        getManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of view's window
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
     * Focuses the input field and shows the soft keyboard
     */
    public static void focusAndShowSoftInput(EditText editText, Activity activity) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getManager(activity).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of the screen's currently focused view
     */
    public static void hideSoftInputFromActivity(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        getManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the screen a little later (once the focus change is done)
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
     * Hides the soft keyboard when an input field has focus
     *
     * @return true if the soft keyboard was actually hidden
     */
    public static boolean hideKeyboard(Activity activity, View view) {
        if (view instanceof EditText) {
            return getManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Whether the touch point falls inside the input field view; false when view is not an input field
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
