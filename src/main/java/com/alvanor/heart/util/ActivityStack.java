package com.alvanor.heart.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, the newest last.
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes the newest activity and takes it off the stack. */
    public void popActivity() {
        if (!activities.isEmpty()) {
            // The activity leaves the list before finish() is called, so a later removeActivity
            // for it finds nothing.
            activities.remove(activities.size() - 1).finish();
        }
    }
}
