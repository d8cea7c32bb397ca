/*
 * Background service that shows at most one news notification per start and then stops itself.
 * setAlarm schedules the start through AlarmManager, and onStartCommand runs NotificationTask. The
 * task opens RNewsDb in onPreExecute, reads the latest news in doInBackground, and closes the
 * database and calls stopSelf in onPostExecute, so the database lives exactly as long as one task.
 * A news item is skipped when its target package is installed or its record says it was already
 * notified; otherwise it is posted, marked as notified and a completion broadcast is sent.
 */
package fenlelin.RLib.RService;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import fenlelin.RLib.R;
import fenlelin.RLib.RActivity.RNotificationNewsActivity2;
import fenlelin.RLib.RBase.RBaseAsyncTask;
import fenlelin.RLib.RBroadcastReceiver.RNewsReceiver;
import fenlelin.RLib.RDB.RNewsDb;
import fenlelin.RLib.RService.Doc.DocNewsInfo2;
import fenlelin.RLib.RService.Doc.DocNotificationInfo;
import fenlelin.RLib.RUtils.RPackageUtils;

public class RNotificationService extends Service
{
	/**
	 * Lets the inner task reach the enclosing service as a Context and call stopSelf on it.
	 */
	public RNotificationService self = this;
	
	private static final int REQ_CODE = 4000;
	
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
	    super.onStartCommand(intent, flags, startId);
		new NotificationTask().execute();
		// START_STICKY asks the system to recreate the service if its process is killed while it
		// is started.
		return START_STICKY;
	}
	
    void sendNotification(DocNewsInfo2 dDoc)
    {
		Intent intent = RNotificationNewsActivity2.createIntent(getApplicationContext(), dDoc.mUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so the tap always opens the newest URL.
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification();
		notification.icon = getApplicationInfo().icon;
		notification.tickerText = dDoc.mMessage;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		notification.setLatestEventInfo(this, dDoc.mTitle, dDoc.mMessage, pending);

		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// A fixed notification ID means a new news item replaces the previous notification instead
		// of adding a second one.
		manager.notify(R.id.id_notification_disp_news2, notification);
    }
    
	class NotificationTask extends RBaseAsyncTask<Void, Void, Void>
    {
		private RNewsDb mDb = null;
		
		protected void onPreExecute()
        {
            super.onPreExecute();
            mDb = new RNewsDb(self);
        }
		
        protected Void doInBackground(Void... params) 
        {     	
        	// 最新のお知らせを取得.
        	DocNewsInfo2 dDoc = mDb.getLatestNewsInfo();
        	if (dDoc == null)
        	{
        		return null;
        	}
        	
        	// 終了条件を判定.
        	if (!TextUtils.isEmpty(dDoc.mPackageName) && RPackageUtils.existsPackage(self, dDoc.mPackageName))
        	{
        		return null;
        	}
        	
        	// 通知済みチェック.
        	DocNotificationInfo dNotification = mDb.getNotificationInfo(dDoc.mId);
        	// A missing record counts as not yet notified.
        	if (dNotification != null && dNotification.mIsNotified)
        	{
        		return null;
        	}
        	
        	// プッシュ通知して、ブロードキャストで通知完了を知らせる.
        	sendNotification(dDoc);
        	// When no record exists for this ID, nothing is written here, so the notified state is
        	// not stored by this method.
        	if (dNotification != null)
        	{
        		dNotification.mIsNotified = true;
        		mDb.updateNotificationInfo(dNotification);
        	}
        	RNewsReceiver.sendNotificationCompleteBroadcast(self, dDoc);
        	
        	return null;
        }
        
        protected void onPostExecute(Void result)
		{
        	super.onPostExecute(result);
        	
        	mDb.close();
        	mDb = null;
        	// Stops the service only after the database is closed, ending this start.
        	self.stopSelf();
		}
    }
	
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, RNotificationService.class);
		
		return intent;
    }
	
	public static void setAlarm(Context context, long triggerAtMillis)
	{
		// The fixed REQ_CODE and the same Intent make every call map to one PendingIntent, so a
		// new call replaces the earlier alarm instead of adding another.
		PendingIntent pending = PendingIntent.getService(context, RNotificationService.REQ_CODE, createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		// RTC fires at wall-clock time and does not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, triggerAtMillis, pending);
	}
}
