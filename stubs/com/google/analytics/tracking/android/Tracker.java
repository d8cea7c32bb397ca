/*
 * Stand-in for Google Analytics v2's tracker (see EasyTracker): records what it is given.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    /** What the tracker was given, in order. */
    public final List<String> hits = new ArrayList<String>();

    public void trackEvent(String category, String action, String label, Long value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackException(String description, boolean fatal) {
        hits.add("exception:" + description + "/" + fatal);
    }

    public void setCampaign(String campaign) {
        hits.add("campaign:" + campaign);
    }

    public void setReferrer(String referrer) {
        hits.add("referrer:" + referrer);
    }
}
