/*
 * Helpers that start or cancel a service through AlarmManager from a DocService, and compute the
 * delay until the next notification. The next notification time is stored in RLibPreferences slot
 * 1, so repeated calls return the same target until it has passed.
 */
package fenlelin.RLib.RService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;

import fenlelin.RLib.RService.Doc.DocService;
import fenlelin.RLib.RUtils.RLibPreferences;

public class RService 
{
	/**
	 * サービスを開始
	 * @param csContext	コンテキスト
	 * @param dDoc		docService型
	 */
	public void ExecRService(Context csContext , DocService dDoc)
	{
		long lExecTime = System.currentTimeMillis();
        PendingIntent csPIntent = PendingIntent.getService(csContext, 0, dDoc.mcsIntent, dDoc.mnPendingIntentFlag);
        AlarmManager am = (AlarmManager)csContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm time is now plus the delay, e.g. a delay of 60000 fires about one minute after
        // this call.
        am.set(dDoc.mnAlarmManagerType ,lExecTime+dDoc.mnExecTime, csPIntent);
	}
	
	/**
	 * サービスを停止
	 * @param csContext	コンテキスト
	 * @param dDoc		DocService型
	 */
	public void CancelService(Context csContext , DocService dDoc)
	{
		AlarmManager am = (AlarmManager)csContext.getSystemService(Context.ALARM_SERVICE);
		// Rebuilds the PendingIntent with the same request code 0 and Intent as ExecRService so
		// AlarmManager can match and cancel that alarm.
		PendingIntent csPIntent = PendingIntent.getService(csContext, 0, dDoc.mcsIntent, dDoc.mnPendingIntentFlag);
        am.cancel(csPIntent);
	}	

	/**
	 * 次にプッシュ通知をするのに環境が必要な時間をミリ秒で取得する
	 * @param csContext	コンテキスト
	 * @param nDay		何日後か
	 * @param nTime		何時か
	 * @return			時間(ミリ秒)
	 */
	public static long GetNextNotificationExecTime(Context csContext , int nDay, int nTime)
	{
		long lExecTime = 0;
        RLibPreferences csRLibPre = new RLibPreferences(csContext);
        
    	long lTime = csRLibPre.GetPreNotificationSetDate(1);
    	// A stored time that is still in the future is reused, so the delay shrinks as that time
    	// approaches.
    	if (lTime != -1 && lTime > System.currentTimeMillis())
    	{
    		lExecTime = lTime - System.currentTimeMillis();
    	}
    	else
    	{
	        Calendar csCal = Calendar.getInstance();
        	csCal.setTimeInMillis(System.currentTimeMillis());
    		csCal.add(Calendar.DAY_OF_MONTH, nDay);
    		// Only the hour is set; minutes and seconds keep their current values, e.g. at
    		// 14:30:10 with nDay 1 and nTime 9 the target is 09:30:10 next day.
    		csCal.set(Calendar.HOUR_OF_DAY, nTime);
    		
    		// Saved before returning so later calls reuse this target until it passes.
    		csRLibPre.SetPreNotificationSetDate(1, csCal.getTimeInMillis());
    		lExecTime = csCal.getTimeInMillis()-System.currentTimeMillis();
    	}
        
        return lExecTime;
	}
}
