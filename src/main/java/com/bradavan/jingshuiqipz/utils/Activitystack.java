package com.bradavan.jingshuiqipz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens, oldest first. */
public class Activitystack {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** Finishes every screen but those of the class with this simple name (or its generated X_ class). */
    public static synchronized void finishOther(String simpleName) {
        for (Activity activity : new ArrayList<>(activities)) {
            String name = activity.getClass().getSimpleName();
            if (!name.equals(simpleName) && !name.equals(simpleName + "_")) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
