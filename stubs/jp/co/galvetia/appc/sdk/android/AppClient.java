/*
 * Stand-in for the appC SDK (jp.co.galvetia.appc.sdk.android), which no registry serves.
 * Shows no ads. The client stays uninitialized until the agreement dialog is accepted.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;

public class AppClient {

    static final String PREFERENCES = "appc_stand_in";
    static final String KEY_AGREED = "agreed";

    private final Activity activity;

    public AppClient(Activity activity) {
        this.activity = activity;
    }

    public boolean isInitialized() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }
}
