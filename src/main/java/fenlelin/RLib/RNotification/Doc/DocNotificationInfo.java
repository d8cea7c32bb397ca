/*
 * Plain holder of the values for one notification: icon resource ID, PendingIntent flag, title,
 * message, notification flags and the tap Intent, each public with a default.
 */
package fenlelin.RLib.RNotification.Doc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

public class DocNotificationInfo {

    //NotificationIcon ResorceID
    public int mnIconResorceID = 0;

    //PendingInten.getActivity flag
    public int mnPendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;

    //NotificationTitle
    public String mstrTitle = "";

    //NotificationMessage
    public String mstrMessage = "";

    public int mnNotificationFlag = Notification.FLAG_AUTO_CANCEL;

    //Notification TapIntent
    public Intent mcsIntent = null;

}
