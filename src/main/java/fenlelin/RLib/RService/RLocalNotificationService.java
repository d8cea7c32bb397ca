/*
 * Android service that shows a local notification described by a remote JSON, then reschedules
 * itself. SetLocalNotificationService keeps the next run time in preferences and hands the
 * remaining delay to RService. onStart waits one second on a Timer, then starts a thread running
 * task. Task fetches and parses the JSON and notifies only when enable is true, the message and
 * url are non-empty, and the message differs from the last one shown. It then reschedules and
 * stops the service.
 */
package fenlelin.RLib.RService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import fenlelin.RLib.R;
import fenlelin.RLib.RActivity.RNotificationNewsActivity2;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RNotification.Doc.DocNotificationInfo;
import fenlelin.RLib.RNotification.RNotification;
import fenlelin.RLib.RService.Doc.DocService;
import fenlelin.RLib.RService.innerLib.HttpRequest;
import fenlelin.RLib.RService.innerLib.JSONPerser;
import fenlelin.RLib.RUtils.RPreferences;

/**
 * Webから設定を取得し通知を発行する
 *
 * LocalNotificationServieで使うJSONの項目名
 * enable　表示可否
 * message　表示するメッセージ
 * url　メッセージを押した時に読み込むURL
 *
 */
public class RLocalNotificationService extends Service {

    // =========================================================
    // フィールド
    // =========================================================
    //デバック用
    public static final String TAG = "RLocalNotificationService" ;
    /**
     * Set to this in onCreate; read by the background thread and by the catch block in onStart.
     */
    private Service mcsService = null ;

    //　通知を表示する間隔
    private Timer mcsTimer	= null ;

    // JSONを取得するURL
    private String mstrJsonURL = "" ;
    public static final String EXTRA_JSON_URL = "extra_json_url" ;

    /**
     * 生成
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mcsService = this;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null ;
    }

    /**
     * 休止
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Timerを明示的に破棄
        if( mcsTimer != null ){
            // Stops a timer whose callback has not run yet.
            mcsTimer.cancel() ;
        }

        //Serviceを明示的に破棄
        if( mcsService != null ){
            mcsService.stopSelf() ;
        }
    }

    /**
     * ローカルプッシュ通知するタイミングをセットする 3時間後
     */
    static public void SetLocalNotificationService(Context csContext, String strURL){
        // Same preference file that task uses, so the stored run time and the last message persist
        // between starts.
        RPreferences csRPre	= new RPreferences(csContext, "preRLibIgnis", Context.MODE_PRIVATE) ;
        long lDispTime		= csRPre.GetPreferencesLong("pre_key_local_notification_disp_time", -1) ;

        Calendar csCal = Calendar.getInstance() ;
        // The stored time is -1 when never set. So the first call, and any call after the stored
        // time has passed, schedules three hours from now. A time still ahead is reused, so
        // repeated calls do not push the run back.
        if( System.currentTimeMillis() > lDispTime ){
            //もう表示時間を過ぎているので３時間後にセット
            Log.v(TAG, "３日後を起動時間にセット") ;
            csCal.setTimeInMillis(System.currentTimeMillis()) ;
            csCal.add(Calendar.HOUR_OF_DAY, 3) ;
            csRPre.SetPreferencesLong("pre_key_local_notification_disp_time", csCal.getTimeInMillis()) ;
        }else{
            //前回の起動時間をセットする
            Log.v(TAG, "前回の起動時間をセット") ;
            csCal.setTimeInMillis(lDispTime) ;
        }
        DocService dDocService = new DocService() ;
        Intent intent = new Intent(csContext.getApplicationContext(), RLocalNotificationService.class) ;
        intent.putExtra(EXTRA_JSON_URL, strURL) ;
        dDocService.mcsIntent	= intent ;
        // Delay in ms from now, e.g. about 10,800,000 right after a fresh three-hour setting.
        dDocService.mnExecTime	= csCal.getTimeInMillis() - System.currentTimeMillis() ;
        new RService().ExecRService(csContext, dDocService);
    }

    /**
     * スタート
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try{
            // A null intent makes this throw NullPointerException, which is caught below.
            mstrJsonURL = intent.getStringExtra(EXTRA_JSON_URL) ;
            // The timer fires once after 1000 ms on its own thread, which then starts a separate
            // thread for task.
            mcsTimer = new Timer(false) ;
            mcsTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            Thread thr = new Thread(null, task, "disp_Service") ;
                            thr.start();
			/*
			 * タスク実行後、一度でtimerは停止するが
			 * 他の処理が終了するのを待ってから停止するよう明示的にcancelしておく
			 */
                            mcsTimer.cancel();
                        }
                    },
                    1000
            );
        }catch(NullPointerException e){
            // With no intent, mstrJsonURL still holds its prior value, so rescheduling happens
            // only if an earlier start left a non-empty URL.
            if( mcsService != null ){
                if( mstrJsonURL.isEmpty() == false ){
                    SetLocalNotificationService(mcsService.getApplicationContext(), mstrJsonURL) ;
                }
            }
            e.printStackTrace() ;
        }
    }


    /**
     * JSON解析し表示の有無を判定し表示する
     */
    private Runnable task = new Runnable() {
        // Runs on its own thread, so the blocking HTTP fetch stays off the main thread.
        @Override
        public void run() {

            //インターネット接続が切れていれば何もしない

            if( RDeviceManager.isNetWorkConnected(mcsService.getApplicationContext()) ){
                //ネットに接続している
                //JSONを解析する
                Log.d(TAG, "JSON取得開始:" + mstrJsonURL) ;
                HttpRequest csRHttpRequestLib	= new HttpRequest() ;
                String strJSON					= csRHttpRequestLib.GetLocalNotificationInfo(mcsService.getApplicationContext(), mstrJsonURL) ;
                boolean bEnable					= JSONPerser.PerserLocalNotificationEnable(strJSON) ;
                String strMsg					= JSONPerser.PerserLocalNotificationMessage(strJSON) ;
                String strURL					= JSONPerser.PerserLocalNotificationURL(strJSON) ;
                Log.d(TAG, "JSON取得完了：" + strMsg + " : " + strURL) ;
                // Notifies only when the message and url are non-empty and enable is true;
                // otherwise nothing is shown.
                if( strMsg.length() > 0 && strURL.length() > 0 && bEnable ){
                    // 前回のメッセージと内容が変わっていれば通知する
                    RPreferences csRPre	= new RPreferences(mcsService.getApplicationContext(), "preRLibIgnis", Context.MODE_PRIVATE) ;
                    // Duplicates are judged by message text alone, so a new url with the same
                    // message is not shown.
                    String preMsg		= csRPre.GetPreferencesStr("pre_key_local_notification_pre_msg", "") ;
                    if( preMsg.equals(strMsg) == false ){
                        Log.v(TAG, "Local通知を表示") ;
                        // Saved before display, so the next run skips this message.
                        csRPre.SetPreferencesStr("pre_key_local_notification_pre_msg", strMsg) ;
                        DocNotificationInfo dDoc = new DocNotificationInfo() ;
                        // Icon and title come from this app's ApplicationInfo. The tap opens
                        // RNotificationNewsActivity2 with the url and clears activities above it.
                        ApplicationInfo csAppInfo = getApplicationInfo() ;
                        Intent csIntent = RNotificationNewsActivity2.createIntent(mcsService.getApplicationContext(), strURL) ;
                        csIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
                        dDoc.mnIconResorceID	= csAppInfo.icon ;
                        dDoc.mstrTitle			= csAppInfo.loadLabel(getPackageManager()).toString() ;
                        dDoc.mstrMessage		= strMsg ;
                        dDoc.mcsIntent			= csIntent ;
                        new RNotification().DispNotification(mcsService.getApplicationContext(), R.id.id_notification_local_notification, dDoc) ;
                    }else{
                        Log.v(TAG, "同じメッセージだったので通知しない または enable false") ;
                    }
                }
            }
            //再セット
            SetLocalNotificationService(mcsService.getApplicationContext(), mstrJsonURL) ;
            // The call above reschedules whether or not the network was up. Because the stored
            // time has usually passed by now, the next run lands three hours out. The service then
            // stops.
            if( mcsService != null ){
                mcsService.stopSelf() ;
            }
        }
    } ;
}
