/*
 * Stand-in for the appC SDK's agreement dialog (see AppClient): a plain dialog whose
 * accept button initializes the client.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AgreementDialogHelper {

    private static final int DIALOG_ID = 0x0a9c0001;

    private final Activity activity;

    public AgreementDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isAgreementDialogID(int id) {
        return id == DIALOG_ID;
    }

    public Dialog alterOnCreateDialog(int id) {
        return new AlertDialog.Builder(activity)
                .setMessage("利用規約")
                .setPositiveButton("同意する", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(AppClient.PREFERENCES, Context.MODE_PRIVATE)
                                .edit().putBoolean(AppClient.KEY_AGREED, true).commit();
                    }
                })
                .setNegativeButton("同意しない", null)
                .create();
    }

    @SuppressWarnings("deprecation")
    public void showDialog() {
        activity.showDialog(DIALOG_ID);
    }
}
