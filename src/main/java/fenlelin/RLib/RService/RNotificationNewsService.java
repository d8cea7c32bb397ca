/*
 * Android service that checks a news JSON and shows each news id only once. SetRNotificationNews
 * schedules the service through RService, with a delay that lands at 21:00 some days ahead.
 * onStart reads the URL from the Intent and, after one second, runs rNewsCheckTask on a new
 * thread. That task fetches and parses the JSON and posts a notification if RLibPreferences has
 * not flagged the id as shown. It then flags the id, reschedules and stops the service.
 */
package fenlelin.RLib.RService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import fenlelin.RLib.R;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RMath;
import fenlelin.RLib.RNotification.Doc.DocNotificationInfo;
import fenlelin.RLib.RNotification.RNotification;
import fenlelin.RLib.RService.Doc.DocNewsInfo;
import fenlelin.RLib.RService.Doc.DocService;
import fenlelin.RLib.RUtils.RLibPreferences;

public class RNotificationNewsService extends Service {

    /**
     * Intent extra carrying the news JSON URL from SetRNotificationNews to onStart.
     */
    public static final String EXTRA_KEY_NEWS_INFO_URL = "extra_key_news_info_url";

    private RLibPreferences mcsRPre	= null ;

    //　通知を表示する間隔
    private Timer			mcsTimer	= null ;
    private Service			mcsService	= null ;

    /**
     * Stays null when onStart gets a null intent. rNewsCheckTask then skips the fetch but still
     * reschedules with null.
     */
    private String mstrURL = null ;

    /**
     * 生成
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mcsService = this;
    }

    /**
     * タイマーセット
     */
    public static void SetRNotificationNews(Context csContext, String strURL) {
        // Each call schedules one run, with the delay drawn at random again every time.
        DocService dDocService	= new DocService() ;
        dDocService.mcsIntent	= new Intent(csContext.getApplicationContext(), RNotificationNewsService.class);
        dDocService.mcsIntent.putExtra(EXTRA_KEY_NEWS_INFO_URL, strURL);
        dDocService.mnExecTime	= GetServiceKidouTime();
        new RService().ExecRService(csContext, dDocService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * スタート
     */
    @Override
    public void onStart(Intent intent, int startId) {

        if( intent != null ){
            mstrURL = intent.getStringExtra(EXTRA_KEY_NEWS_INFO_URL) ;
        }
        // mcsService is already set because onCreate runs before onStart.
        mcsRPre	= new RLibPreferences(mcsService.getApplicationContext()) ;

        mcsTimer = new Timer(false);
        mcsTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelled first; the timer fires only once, and the work runs on the new
                        // thread.
                        mcsTimer.cancel() ;
                        Thread thr = new Thread(null, rNewsCheckTask, "disp_Service");
                        thr.start();
                    }
                },
                1000
        );
    }

    /**
     * ランダムで開始時間を決める
     *
     * 一定の範囲のランダムな時間を決めセットする
     *
     * @return 次ぎの起動タイミング
     */
    private static int GetServiceKidouTime(){

        // Returns ms from now until the current time of day with the hour set to 21, moved forward
        // by the day count from RMath.GetRandamInt(3,1). E.g. now 10:15 with a count of 2 gives
        // 21:15 two days later: 2 days 11 h, or 212,400,000 ms. The int cast holds up to about
        // 24.8 days.
        Calendar csCurCal	= Calendar.getInstance() ;
        Calendar csCal		= Calendar.getInstance() ;

        csCurCal.setTimeInMillis(System.currentTimeMillis()) ;
        csCal.setTimeInMillis(System.currentTimeMillis()) ;
        csCal.set(Calendar.HOUR_OF_DAY, 21) ;


        int nTime	= RMath.GetRandamInt(3,1) ;
        csCal.add(Calendar.DAY_OF_MONTH, nTime) ;
        int nStartTime	= (int)(csCal.getTimeInMillis() - csCurCal.getTimeInMillis()) ;
        return nStartTime ;
    }

    /**
     * ニュースを取得し未表示であれば通知する
     */
    private Runnable rNewsCheckTask = new Runnable() {
        @Override
        public void run() {

            if( RDeviceManager.isNetWorkConnected(mcsService.getApplicationContext()) ){

                //JSONのURLが設定されているかどうか
                if( mstrURL != null && mstrURL.length() > 0 ){

                    DocNewsInfo dNews = new DocNewsInfo() ;

                    HttpRequest CrHttpLib = new HttpRequest() ;
                    String strJSON = CrHttpLib.GetNewsInfoAPI(mcsService.getApplicationContext(), mstrURL) ;

                    if( strJSON != null && strJSON.length() > 0 ){
                        dNews = PerserNewsInfoData(strJSON) ;

                        //前回表示したIDと同じ場合は表示しない
                        if( dNews != null ){
                            //同じIDかをチェック
                            if( mcsRPre.GetDispNewsIDFlag(dNews.mnID) == false ){
                                // Icon is the library's news drawable. The tap Intent targets
                                // RNotificationNewsActivity by class name within this app's
                                // package and carries the news url as extra_key_news_url.
                                DocNotificationInfo dDoc = new DocNotificationInfo() ;
                                dDoc.mnIconResorceID = R.drawable.news_notification_icon;
                                Intent csIntent = new Intent(Intent.ACTION_VIEW);
                                csIntent.setClassName(
                                        mcsService.getPackageName(),
                                        "fenlelin.RLib.RActivity.RNotificationNewsActivity");
                                // SINGLE_TOP reuses the activity when it is already on top.
                                csIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                dDoc.mstrTitle = dNews.mstrTitle;
                                dDoc.mstrMessage = dNews.mstrMsg;
                                dDoc.mcsIntent = csIntent;
                                dDoc.mcsIntent.putExtra("extra_key_news_url", dNews.mstrURL);

                                //通知を表示
                                new RNotification().DispNotification(mcsService.getApplicationContext(), R.id.id_notification_disp_news, dDoc);

                                //表示したNEWSのIDをチェック
                                mcsRPre.SetDispNewsIDFlag(true, dNews.mnID);
                            }
                        }
                    }
                }
            }
            //再セット
            SetRNotificationNews(mcsService.getApplicationContext(), mstrURL) ;

            // Reached after rescheduling on every path, so the chain continues even offline or
            // after an empty fetch.
            if( mcsService != null ){
                mcsService.stopSelf() ;
            }
        }
    } ;

    /**
     * Thin GET wrapper over RHttpRequest that returns the response as a string.
     */
    public class HttpRequest extends RHttpRequest
    {

        /**
         * データを取得し文字列で返す
         */
        public String GetNewsInfoAPI(Context csContext, String strURL)
        {
            String strAPIURL	= strURL ;
            DocRHttpRequest dRequest	= new DocRHttpRequest(csContext, strAPIURL, null, null) ;
            DocRHttpResponse dRespons	= super.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET) ;
            return super.GetStringFromResponseInfo(dRespons) ;
        }

    }
    /**
     * JSON解析
     * @return 解析に成功した場合は構造体にセットして返す 失敗時はnull
     */
    public DocNewsInfo PerserNewsInfoData(String strJson){
        // Returns null when news_id, title, message or url is missing, or when the text is not
        // JSON.
        JSONObject csOneObject ;
        DocNewsInfo dDoc = new DocNewsInfo() ;
        try {
            csOneObject		= new JSONObject(strJson) ;
            dDoc.mnID		= csOneObject.getInt("news_id") ;
            dDoc.mstrTitle	= csOneObject.getString("title") ;
            dDoc.mstrMsg	= csOneObject.getString("message") ;
            dDoc.mstrURL	= csOneObject.getString("url") ;
        } catch (JSONException e) {
            e.printStackTrace() ;
            dDoc = null ;
        }
        return dDoc ;
    }

    /**
     * 破棄
     */
    @Override
    public void onDestroy() {
        super.onDestroy() ;

        if( mcsTimer != null ){
            // Stops a timer that has not fired yet.
            mcsTimer.cancel() ;
        }

        if( mcsService != null ){
            mcsService.stopSelf() ;
        }
    }

}
