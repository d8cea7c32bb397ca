/*
 * Stand-in for the appC SDK's ad view (see AppClient): an empty layout.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearFloatView extends LinearLayout {

    public LinearFloatView(Context context, String type, String color) {
        super(context);
    }
}
