/*
 * Coordinates news fetching and notification state across system and library broadcasts. onReceive
 * opens an RNewsDb for a single broadcast, dispatches on the action, then closes it, so the
 * handlers rely on mDb being open. A date change schedules a one-shot alarm at a random time
 * before 18:00 that starts RConnectionService; the cancel action removes that alarm and stores the
 * incoming notification info. On boot, an unnotified record's 22:00 alarm is re-armed. Package
 * install, replace and data-clear events forward the latest record to that package's own receiver.
 */
package fenlelin.RLib.RBroadcastReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import fenlelin.RLib.RDB.RNewsDb;
import fenlelin.RLib.RService.Doc.DocNewsInfo2;
import fenlelin.RLib.RService.Doc.DocNotificationInfo;
import fenlelin.RLib.RService.RConnectionService;
import fenlelin.RLib.RService.RLocalNotificationService;
import fenlelin.RLib.RService.RNotificationService;
import fenlelin.RLib.RUtils.RDateUtils;
import fenlelin.RLib.RUtils.RPreferences;

/**
 * 通知を管理するためのBroadCastReceiver
 *
 */
public class RNewsReceiver extends BroadcastReceiver {

	/**
	 * パッケージの更新時にDBデータを更新するためのブロードキャストアクション
	 */
	public static final String ACTION_UPDATE_NOTIFICATION_INFO = "fenlelin.RLib.action.UPDATE_NOTIFICATION_INFO";

	/**
	 * News情報を取得した際に通知確定のフラグを立てるブロードキャストアクション
	 */
	public static final String ACTION_NOTIFICATION_COMPLETE = "fenlelin.RLib.action.NOTIFICATION_COMPLETE";

	/**
	 * 通信制限をかけるためのブロードキャストアクション
	 */
	public static final String ACTION_CANCEL_CONNECTION = "fenlelin.RLib.action.CANCEL_CONNECTION";


	/**
	 * 通信アラームからServiceを起動するためのリクエストコード
	 */
	private static final int REQ_CODE = 3000;

	/**
	 * Extra keys shared by the static senders and getNotificationInfo; sender and receiver must
	 * use the same strings.
	 */
	private static final String KEY_NOTIFICATION_DATE = "notification.date";
	private static final String KEY_ID = "notification.id";
	private static final String KEY_IS_NOTIFIED = "notification.is_notified";
	private static final String KEY_PACKAGE_NAME = "notification.package_name";
	private static final String KEY_TARGET_PACKAGE = "target.package_name";
	/**
	 * Opened at the start of each onReceive call and closed at its end.
	 */
	private RNewsDb mDb = null;

	public RNewsReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;

		// Opened before dispatch because the handlers read and write through mDb, even when no
		// action matches.
		mDb = new RNewsDb(context);

		String action = intent.getAction();
		if (ACTION_NOTIFICATION_COMPLETE.equals(action)) {
			doNotificationComplete(context, intent);
		}else if (ACTION_CANCEL_CONNECTION.equals(action)) {
			doCancelConnection(context, intent);
		} else if (ACTION_UPDATE_NOTIFICATION_INFO.equals(intent.getAction())) {
			doUpdateNotificationInfo(context, intent);
		} else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
			doScheduleConnectionAlarm(context, intent);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_REPLACED.equals(action)
				|| Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)){
			doSendUpdateNotification(context, intent);
		} else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			// 端末起動時
			doResetAlarm(context, intent);

			// ローカル通知の設定を行う
			RLocalNotificationService.SetLocalNotificationService(context,new RPreferences(context, "preRLibIgnis", Context.MODE_PRIVATE).GetPreferencesStr("pre_key_local_notification_json_url", ""));
		}
		// Runs after whichever branch ran, including when no action matched; an exception thrown
		// by a handler would skip it.
		mDb.close();
	}

	/**
	 * 通知が完了したことを知らせるブロードキャストを受信
	 *
	 * @param context
	 * @param intent
	 */
	void doNotificationComplete(Context context, Intent intent) {
		// 通知確定させる
		int id = intent.getIntExtra(KEY_ID, -1);
		// -1 means the ID extra was absent; an ID with no stored record is ignored.
		if (id != -1) {
			DocNotificationInfo info = mDb.getNotificationInfo(id);
			if (info != null) {
				info.mIsNotified = true;
				mDb.updateNotificationInfo(info);
			}
		}
	}

	/**
	 * News情報取得の完了と通信制限をかけるブロードキャストを受信
	 *
	 * @param context
	 * @param intent
	 */
	void doCancelConnection(Context context, Intent intent) {
		// The alarm is cancelled even when the intent carries no notification info.
		cancelConnectionAlarm(context);

		DocNotificationInfo info = getNotificationInfo(intent);
		if (info != null) {
			DocNotificationInfo dbInfo = mDb.getNotificationInfo(info.mId);
			// 一回通知済みのデータは上書きしない
			if (dbInfo == null || !dbInfo.mIsNotified) {
				mDb.updateNotificationInfo(info);
			}
		}
	}

	/**
	 * 通信アラームをセットする
	 *
	 * @param context
	 * @param intent
	 */
	private void doScheduleConnectionAlarm(Context context, Intent intent) {
		// From 18:00 to 22:59 getRandomConnectionTime throws, so no alarm is set from this date
		// change.
		try {
			long time = getRandomConnectionTime();
			setConnectionAlarm(context, time);
		} catch (IllegalStateException e) {
			// なにもしない
		}
	}

	/**
	 * 通信アラームを貼る時刻を取得する
	 *
	 * @return 現在時刻から10秒刻みでずらしたアラーム時刻（ミリ秒）
	 * @throws IllegalStateException 18:00:00以降だったらthrowする
	 */
	long getRandomConnectionTime() throws IllegalStateException {
		// 現在時刻から18時までの間でランダムな時刻を取得する
		Calendar now = Calendar.getInstance();

		// 23時台は-1時として扱う
		int nowHour = now.get(Calendar.HOUR_OF_DAY);
		// Treating 23 as -1 lets 23:xx pass the check. For example, 23:30:00 gives overrd = -1800
		// and restSec = 66600, which spreads the alarm over the 18.5 hours up to 18:00 the next
		// day.
		nowHour = nowHour == 23 ? -1 : nowHour;

		if (18 <= nowHour) {
			throw new IllegalStateException();
		}

		int nowMin = now.get(Calendar.MINUTE);
		int nowSec = now.get(Calendar.SECOND);
		// Seconds since midnight; for example, 09:15:30 gives 33330, leaving restSec = 31470.
		int overrd = (nowHour * 60 + nowMin) * 60 + nowSec;
		int restSec = 18 * 60 * 60 - overrd;

		// 10秒刻みの時間を取得する
		int randomRange = restSec / 10;
		// nextInt yields 0 to randomRange-1 steps of 10 s, so at 09:15:30 the alarm lands at most
		// 31460 s later. The max guards 17:59:51–17:59:59, where randomRange is 0 and nextInt
		// would throw.
		int randomTime = new Random().nextInt(Math.max(randomRange, 1)); //0-nSecond

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, randomTime * 10);
		return cal.getTimeInMillis();
	}

	/**
	 * パッケージの更新後にDBを更新するようにするブロードキャストを受信
	 *
	 * @param context
	 * @param intent
	 */
	private void doUpdateNotificationInfo(Context context, Intent intent) {
		String strTargetPackage = intent.getStringExtra(KEY_TARGET_PACKAGE);
		// 自身のパッケージのみを対象とする
		if (!TextUtils.isEmpty(strTargetPackage) && strTargetPackage.equals(context.getPackageName())) {
			DocNotificationInfo info = getNotificationInfo(intent);
			if (info != null) {
				// Unlike doCancelConnection, this overwrites the row even if it is already marked
				// notified.
				mDb.updateNotificationInfo(info);
			}
		}
	}

	/**
	 * 通知アラームをセットしなおす
	 *
	 * @param context
	 * @param intent
	 */
	private void doResetAlarm(Context context, Intent intent) {
		// アプリ自体消えているときの配慮
		DocNewsInfo2 docNewsInfo = mDb.getLatestNewsInfo();
		if (docNewsInfo == null) return;

		// 未通知の場合のみアラームを再設定する
		DocNotificationInfo info = mDb.getLatestNotificationInfo();
		if (info != null && !info.mIsNotified && context.getPackageName().equals(info.mPackageName)) {
			// 通知日さえ過ぎていなければ通知し直す
			Date date = RDateUtils.parse("yyyy/MM/dd", info.mNotificationDate);
			// If the stored date cannot be parsed, no alarm is set.
			if (date != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// 通知を22時にするために、22時にセットする
				cal.set(Calendar.HOUR_OF_DAY, 22);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// Re-armed only while 22:00 on the notification date is still ahead; a boot after
				// that time leaves it unset.
				if (System.currentTimeMillis() <= cal.getTimeInMillis()) {
					RNotificationService.setAlarm(context, cal.getTimeInMillis());
				}
			}
		}
	}

	/**
	 * 未通知アップデートがないか確認し、あったらブロードキャストを送信する
	 *
	 * @param context
	 * @param intent
	 */
	private void doSendUpdateNotification(Context context, Intent intent) {
		// Package broadcasts carry data such as package:<name>. Splitting with a limit of 2 keeps
		// everything after the first colon as the name.
		String targetUrl = intent.getDataString();
		if (TextUtils.isEmpty(targetUrl)) return;

		String[] strings = targetUrl.split(":", 2);
		if (strings != null && strings.length == 2 && "package".equals(strings[0])) {
			String targetPackage = strings[1];

			DocNotificationInfo info = mDb.getLatestNotificationInfo();
			// The record itself is not used here; sendUpdateNotificationInfoBroadcast reads the
			// latest record again.
			if (info != null) {
				sendUpdateNotificationInfoBroadcast(context, targetPackage);
			}
		}
	}

	/**
	 * IntentのExtraからNotificationInfoを作る
	 *
	 * @param intent
	 * @return
	 */
	private DocNotificationInfo getNotificationInfo(Intent intent) {
		// Returns null unless the ID, date and package name extras are all present and non-empty;
		// the notified flag defaults to false.
		int id = intent.getIntExtra(KEY_ID, -1);
		if (id != -1) {
			boolean isNotifed = intent.getBooleanExtra(KEY_IS_NOTIFIED, false);
			String date = intent.getStringExtra(KEY_NOTIFICATION_DATE);
			if (!TextUtils.isEmpty(date)) {
				String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
				if (!TextUtils.isEmpty(packageName)) {
					DocNotificationInfo info = new DocNotificationInfo();
					info.mId = id;
					info.mIsNotified = isNotifed;
					info.mNotificationDate = date;
					info.mPackageName = packageName;
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * 本文の通知が完了した際にブロードキャストで知らせるためのメソッド
	 *
	 * @param context
	 * @param info
	 */
	public static void sendNotificationCompleteBroadcast(Context context, DocNewsInfo2 info) {
		// Only the ID is sent; doNotificationComplete then marks the stored record with that ID as
		// notified.
		Intent intent = new Intent(ACTION_NOTIFICATION_COMPLETE);
		intent.putExtra(KEY_ID, info.mId);
		context.sendBroadcast(intent);
	}

	/**
	 * Newsの情報取得を止めるためのブロードキャストを送信する
	 */
	public static void sendCancelConnectionBroadcast(Context context, DocNotificationInfo info) {
		Intent intent = new Intent(ACTION_CANCEL_CONNECTION);
		// With null info no extras are added, so the receiver only cancels the alarm.
		if (info != null) {
			intent.putExtra(KEY_ID, info.mId);
			intent.putExtra(KEY_IS_NOTIFIED, info.mIsNotified);
			intent.putExtra(KEY_NOTIFICATION_DATE, info.mNotificationDate);
			intent.putExtra(KEY_PACKAGE_NAME, info.mPackageName);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * 通信アラームを設定する
	 */
	static void setConnectionAlarm(Context context, long time) {
		Intent intent = RConnectionService.createIntent(context);
		// This uses the same request code, intent and flags as cancelConnectionAlarm, so the
		// cancel there matches this PendingIntent. Setting it again replaces any earlier alarm.
		PendingIntent pIntent = PendingIntent.getService(context, REQ_CODE,intent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, time, pIntent);
	}

	/**
	 * 通信アラームを解除する
	 */
	public static void cancelConnectionAlarm(Context context) {
		Intent intent = RConnectionService.createIntent(context);
		PendingIntent pIntent = PendingIntent.getService(context, REQ_CODE,intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	/**
	 * パッケージの更新時に、新しいパッケージに対して、更新後に通知フラグの書き換えを依頼するブロードキャストを送信する
	 */
	public static void sendUpdateNotificationInfoBroadcast(Context context, String strTargetPackage) {
		// Opens and closes its own RNewsDb, since this static method does not use a receiver's
		// mDb.
		RNewsDb db = new RNewsDb(context);
		DocNotificationInfo info = db.getLatestNotificationInfo();
		db.close();
		
		if(info != null) {
			Intent intent = new Intent(ACTION_UPDATE_NOTIFICATION_INFO);
			// The explicit component addresses RNewsReceiver inside the given package. Its
			// doUpdateNotificationInfo applies the data only if the target-package extra equals
			// its own package name.
			intent.setComponent(new ComponentName(strTargetPackage, RNewsReceiver.class.getName()));
			intent.putExtra(KEY_ID, info.mId);
			intent.putExtra(KEY_IS_NOTIFIED, info.mIsNotified);
			intent.putExtra(KEY_NOTIFICATION_DATE, info.mNotificationDate);
			intent.putExtra(KEY_PACKAGE_NAME, info.mPackageName);
			intent.putExtra(KEY_TARGET_PACKAGE, strTargetPackage);
			context.sendBroadcast(intent);
		}
	}
}
