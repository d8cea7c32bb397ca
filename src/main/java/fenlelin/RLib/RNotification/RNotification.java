/*
 * Posts and removes status bar notifications by id through NotificationManager. DispNotification
 * copies icon, ticker text and flags from DocNotificationInfo, wraps its intent in a PendingIntent
 * that starts an activity, and posts it under the given id, so posting again with the same id
 * replaces the earlier notification; CancelNotification removes it by that id.
 */
package fenlelin.RLib.RNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import fenlelin.RLib.RNotification.Doc.DocNotificationInfo;

public class RNotification {

	/**
	 * メッセージ1件表示。
	 * @param csContext コンテキスト
	 * @param nNotificationID 通知ID
	 * @param dDoc 通知情報
	 */
	public void DispNotification(Context csContext,int nNotificationID,DocNotificationInfo dDoc)
	{
		Notification csNotification;
		csNotification = new Notification();
		//アイコンの設定
		csNotification.icon = dDoc.mnIconResorceID;
		//表示するメッセージの設定
		csNotification.tickerText = dDoc.mstrMessage;
		//アプリケーションのフラグを設定
		csNotification.flags = dDoc.mnNotificationFlag;

		try {
			// If the parse throws, the timestamp falls back to the current time.
			SimpleDateFormat csSimpleDateFormat = new SimpleDateFormat("yy/mm/dd HH:mm");
			Date csDate = csSimpleDateFormat.parse("2010/5/20");
			csNotification.when = csDate.getTime();
		}catch(Exception e){
			csNotification.when = System.currentTimeMillis();
		}

		// Request code 0 is used for every notification, so the intent flags decide how an
		// existing PendingIntent for an equal intent is reused.
		PendingIntent pendIntent = PendingIntent.getActivity(csContext,0,dDoc.mcsIntent,dDoc.mnPendingIntentFlag);
		csNotification.setLatestEventInfo(csContext.getApplicationContext(),dDoc.mstrTitle,dDoc.mstrMessage,pendIntent);

		NotificationManager mManager = (NotificationManager) csContext.getSystemService(csContext.NOTIFICATION_SERVICE);
		mManager.notify(nNotificationID, csNotification);
	}
	
	
	/**
	 * 通知を消す
	 * @param csContext コンテキスト
	 * @param nNotificationID 通知IDの指定
	 */
	public static void CancelNotification(final Context csContext,int nNotificationID)
	{
	    NotificationManager csManager = (NotificationManager)csContext.getSystemService(csContext.NOTIFICATION_SERVICE);
		csManager.cancel(nNotificationID);
	}
}
