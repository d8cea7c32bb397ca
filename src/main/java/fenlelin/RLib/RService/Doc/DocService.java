/*
 * Settings bundle for scheduling a service start through AlarmManager: alarm type, PendingIntent
 * flag, the Intent to start, and a delay.
 */
package fenlelin.RLib.RService.Doc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

public class DocService 
{
	public int mnAlarmManagerType 		= AlarmManager.RTC;						// アラームタイプ 		※初期値は実時間(RTC)
	public int mnPendingIntentFlag 		= PendingIntent.FLAG_UPDATE_CURRENT;	// インテントフラグ		※初期値はすでに実行していた場合はIntentだけ更新
	
	public Intent mcsIntent	 			= null;									// intent
	/**
	 * RService.ExecRService adds this to the current time, so it is a delay from now rather than
	 * an absolute time.
	 */
	public long mnExecTime 				= 0;									// サービスを実行する時間(ミリ秒)
}
