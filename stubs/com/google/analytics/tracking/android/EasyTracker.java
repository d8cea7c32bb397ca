/*
 * Stand-in for Google Analytics v2 (com.google.analytics.tracking.android), which no
 * registry serves. Sends nothing: it records what it is given.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    /** The activities started and stopped, in order ("start:Name", "stop:Name"). */
    public final List<String> activities = new ArrayList<String>();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void activityStart(Activity activity) {
        activities.add("start:" + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        activities.add("stop:" + activity.getClass().getSimpleName());
    }
}
