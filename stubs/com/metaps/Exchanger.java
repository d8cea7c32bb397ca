/*
 * Stand-in for the Metaps ad SDK (com.metaps), which no registry serves. Shows no ads:
 * it records the calls it is given.
 */
package com.metaps;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class Exchanger {

    /** The calls made, in order. */
    public static final List<String> calls = new ArrayList<String>();

    public static void start(Activity activity, String applicationId, int mode, boolean test) {
        calls.add("start:" + applicationId);
    }

    public static void showFinishScreen(Activity activity, Object listener, boolean finish) {
        calls.add("finish:" + finish);
    }
}
