/*
 * Static view helpers: dp, sp and px conversions from the display metrics, a cached status bar
 * height, and measuring a view from its own layout params. Also a vertical hit test, status bar
 * colouring, margin changes, and mapping coach levels to a rank icon and a title. Only the status
 * bar height keeps state between calls.
 */
package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dralevo.squaredance.R;

import java.lang.reflect.Field;

public class ViewUtils {
    /**
     * 0 means the height has not been found yet; a failed lookup leaves it 0, so the next call
     * tries again.
     */
    private static int statusBarHeight = 0;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = getDisplayMetrics(context).scaledDensity;
        // Adding 0.5 before the cast rounds positive values: 15sp at scaledDensity 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = getDisplayMetrics(context).density;
        // Same rounding: 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight <= 0) {
            try {
                // Reads the status_bar_height resource id from the platform's internal R$dimen
                // class by reflection. Any failure is swallowed and the method returns 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
            }
        }
        return statusBarHeight;
    }

    /**
     * 测量布局
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // Without params, the view is measured with match_parent width and wrap_content
            // height.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a zero parent spec, a non-negative lp.width becomes EXACTLY that width, while
        // match_parent or wrap_content become UNSPECIFIED. Height is EXACTLY only when positive,
        // so a height of 0 is also measured unconstrained. The results are left in the view's
        // measured width and height.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int heightSpec;
        int tempHeight = lp.height;
        if (tempHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    /**
     * 判断是否是在touch在 view 上面
     */
    public static boolean isPointInsideView(View view, MotionEvent motionEvent) {
        boolean isInside = false;
        if (view != null) {
            int location[] = {0, 0};
            view.getLocationInWindow(location);
            int y = location[1];
            int h = view.getHeight();
            // Only the vertical axis is checked, and the edges are excluded: a view whose window
            // top is 100 and height is 50 matches 100 < y < 150.
            isInside = (motionEvent.getY() > y) && (motionEvent.getY() < (y + h));
        }
        return isInside;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Before API 21 the call does nothing; the colour resource is resolved only inside this
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = activity.getResources().getColor(colorRes);
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }


    public static int getRankIcon(int pos) {
        // Values 2 through 6 follow the same levels as getTeacherTitle, with 2 mapping to
        // rank_three and 4 to rank_one. Any other value, including 1, gets rank_no.
        int resId = R.mipmap.rank_no;
        switch (pos) {
            case 2:
                resId = R.mipmap.rank_three;
                break;
            case 3:
                resId = R.mipmap.rank_two;
                break;
            case 4:
                resId = R.mipmap.rank_one;
                break;
            case 5:
                resId = R.mipmap.rank_senior;
                break;
            case 6:
                resId = R.mipmap.rank_mentor;
                break;
        }
        return resId;
    }

    public static String getTeacherTitle(int level, String danceName) {
        String title = "";
        // Level 1 and any unknown level both give the uncertified text. Otherwise danceName sits
        // between the level prefix and the suffix, so level 4 with danceName "X" gives "一级X教练员".
        switch (level) {
            case 1:
                title = "未认证";
                break;
            case 2:
                title = "三级" + danceName + "教练员";
                break;
            case 3:
                title = "二级" + danceName + "教练员";
                break;
            case 4:
                title = "一级" + danceName + "教练员";
                break;
            case 5:
                title = "高级" + danceName + "教练员";
                break;
            case 6:
                title = "导师级" + danceName + "教练员";
                break;
            default:
                title = "未认证";
                break;
        }
        return title;

    }

    /**
     * Change the view's margins
     *
     * @param v
     * @param l the left margin size
     * @param t the top margin size
     * @param r the right margin size
     * @param b the bottom margin size
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Nothing happens unless the current params support margins, which also covers null
        // params.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static int pxToDp(Context context, final float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dpToPx with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5,
        // truncated to 10.
        return (int) (pxValue / scale + 0.5f);
    }
}
