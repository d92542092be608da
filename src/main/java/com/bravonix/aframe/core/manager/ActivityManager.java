package com.bravonix.aframe.core.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities the application has open, so that all of them can be closed at once.
 */
public class ActivityManager {
    private static ActivityManager instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /**
     * Finishes every open activity; those already finished are dropped.
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
