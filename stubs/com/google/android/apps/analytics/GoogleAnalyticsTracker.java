/*
 * Stand-in for Google Analytics v1 (com.google.android.apps.analytics), which no registry
 * serves. Sends nothing: it records what it is given in hits.
 */
package com.google.android.apps.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    /** What the tracker was given, in order. */
    public final List<String> hits = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        hits.add("session:" + accountId);
    }

    public void trackPageView(String page) {
        hits.add("page:" + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public void stopSession() {
        hits.add("stop");
    }

    /**
     * Always true here; the library returns false when no dispatch starts.
     */
    public boolean dispatch() {
        hits.add("dispatch");
        return true;
    }
}
