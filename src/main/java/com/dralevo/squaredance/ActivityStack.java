package com.dralevo.squaredance;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Open screens; BaseActivity pushes itself in onCreate and removes itself in onDestroy.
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

    /** Finishes all screens except activity; finishes them all when activity is null. */
    public void finishAllExcept(Activity activity) {
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (a != activity) {
                a.finish();
                activities.remove(a);
            }
        }
    }
}
