package com.dralevo.squaredance;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的界面，BaseActivity 在 onCreate 时压入、onDestroy 时移除。
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭除 activity 之外的所有界面；activity 为 null 时全部关闭。 */
    public void finishAllExcept(Activity activity) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (a != activity) {
                a.finish();
                activities.remove(a);
            }
        }
    }
}
