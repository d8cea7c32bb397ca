/*
 * Schedules a prebuilt notification for later display. sendNotifcationAtTime packs the
 * Notification and its ID into a broadcast Intent aimed at this receiver and arms an AlarmManager
 * RTC alarm. When the alarm fires, onReceive unpacks both and posts the notification.
 * createNotification builds the Notification itself, with a tap action that starts the given
 * activity. The same id serves as both the notification ID and the PendingIntent request code.
 */
package fenlelin.RLib.RBroadcastReceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class RDelayNotificator extends BroadcastReceiver {

	private static final String PARAM_NOTIFICATION = "notification";
	private static final String PARAM_ID = "id";

	public RDelayNotificator() {
	}



	@Override
	public void onReceive(Context ctx, Intent intent) {
		int id = intent.getIntExtra(PARAM_ID, 0);
		Notification n = (Notification) intent.getParcelableExtra(PARAM_NOTIFICATION);
		// An id of 0 counts as missing, so callers must schedule with nonzero ids.
		if (id == 0 || n == null) return;

		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, n);
	}

	/**
	 * ステータスバーに表示される通知を作成する
	 * @param app
	 * @param id
	 * @param iconId
	 * @param ticker
	 * @param title
	 * @param text
	 * @param intent
	 * @return
	 */
	public static Notification createNotification(Context app, int id, int iconId,CharSequence ticker, CharSequence title, CharSequence text,Intent intent) {
		// With FLAG_UPDATE_CURRENT, a matching PendingIntent for the same id is reused and its
		// extras are replaced by this intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(app.getApplicationContext(), id, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		// パラメータはNotificationCompat.Builderのメソッドを使う
		NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(iconId);
		builder.setTicker(ticker);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		// Notificationを作成して返す
		Notification notification = builder.getNotification();
		return notification;
	}

	/**
	 * きめられた時間にnotifyする
	 *
	 * @param app
	 * @param id
	 * @param n
	 * @param atTime
	 */
	public static void sendNotifcationAtTime(Context app,int id, Notification n,	long atTime) {
		Intent intent = new Intent(app, RDelayNotificator.class);
		intent.putExtra(PARAM_ID, id);
		intent.putExtra(PARAM_NOTIFICATION, n);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(app, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		// RTC alarms do not wake the device; the broadcast arrives once it is next awake.
		// Scheduling again with the same id replaces the earlier alarm.
		am.set(AlarmManager.RTC, atTime, pendingIntent);
	}

}
