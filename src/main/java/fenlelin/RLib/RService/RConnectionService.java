/*
 * Android service that runs one background pass on each start. If the network is up, it downloads
 * a news JSON from a fixed URL, parses it, stores it in RNewsDb and picks a 22:00 time for a
 * notification alarm. It skips the alarm when the news names an installed package, or when a
 * stored record is already notified or belongs to another installed app. Each outcome is reported
 * through RNewsReceiver.sendCancelConnectionBroadcast. The database is opened before the pass and
 * closed after it, and then the service stops itself.
 */
package fenlelin.RLib.RService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import fenlelin.RLib.RBase.RBaseAsyncTask;
import fenlelin.RLib.RBroadcastReceiver.RNewsReceiver;
import fenlelin.RLib.RDB.RNewsDb;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RService.Doc.DocNewsInfo2;
import fenlelin.RLib.RService.Doc.DocNotificationInfo;
import fenlelin.RLib.RUtils.RDateUtils;
import fenlelin.RLib.RUtils.RPackageUtils;
import fenlelin.RLib.RUtils.RWeightedRandom;

public class RConnectionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        ConnectionTask task = new ConnectionTask();
        task.execute();
        return result;
    }

    /**
     * mDb lives for one run only: it is opened in onPreExecute, used in doInBackground, and closed
     * and cleared in onPostExecute.
     */
    private class ConnectionTask extends RBaseAsyncTask<Void, Void, Void> {

        private RNewsDb mDb = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDb = new RNewsDb(getApplicationContext());
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (RDeviceManager.isNetWorkConnected(getApplicationContext())) {
                String url = "http://news.example/android_notification/newsinfo_2.0.json";
                String json = getJson(url);
                long time;

                if( TextUtils.isEmpty(json) == false ){
                    DocNewsInfo2 newsInfo = parse(json);

                    if( newsInfo != null ){
                        mDb.updateNewsInfo(newsInfo);
                        // A news item tied to a package already installed here gets no alarm, and
                        // the broadcast carries null instead of a record.
                        if( TextUtils.isEmpty(newsInfo.mPackageName) == false && RPackageUtils.existsPackage(getApplicationContext(), newsInfo.mPackageName) ){
                            RNewsReceiver.sendCancelConnectionBroadcast(getApplicationContext(), null);
                        } else {
                            // 0 means the start date did not parse or no time was chosen; then
                            // nothing is scheduled or broadcast.
                            time = getNotificationTime(newsInfo);
                            if( time != 0 ){
                                DocNotificationInfo notificationInfo = mDb.getNotificationInfo(newsInfo.mId);

                                if( notificationInfo != null ){
                                    // Already notified: report the record and stop without setting
                                    // a new alarm.
                                    if( notificationInfo.mIsNotified ){
                                        RNewsReceiver.sendCancelConnectionBroadcast(getApplicationContext(), notificationInfo);
                                        return null;
                                    } else if( getPackageName().equals(notificationInfo.mPackageName) ){
                                        time = getNotificationTime(notificationInfo.mNotificationDate);
                                    } else if( RPackageUtils.existsPackage(getApplicationContext(), notificationInfo.mPackageName) ){
                                        RNewsReceiver.sendCancelConnectionBroadcast(getApplicationContext(), notificationInfo);
                                        return null;
                                    }
                                }

                                RNotificationService.setAlarm(getApplicationContext(), time);
                                if( notificationInfo == null ) {
                                    notificationInfo = new DocNotificationInfo();
                                }

                                notificationInfo.mId = newsInfo.mId;
                                // Only the day is kept; getNotificationTime(String) restores 22:00
                                // when the record is read again.
                                notificationInfo.mNotificationDate = RDateUtils.format("yyyy/MM/dd", new Date(time));
                                notificationInfo.mPackageName = getApplication().getPackageName();
                                // The record is rewritten with this app as owner and not yet
                                // notified, then sent in the broadcast.
                                notificationInfo.mIsNotified = false;
                                RNewsReceiver.sendCancelConnectionBroadcast(getApplicationContext(), notificationInfo);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDb.close();
            mDb = null;
            stopSelf();
        }
    }

    /**
     * Runs a GET on uri through RHttpRequest and returns the response as a string.
     */
    String getJson(String uri) {

        RHttpRequest conn =  new RHttpRequest();
        DocRHttpRequest dRequest = new DocRHttpRequest(this, uri, null, null);
        DocRHttpResponse dRespons = conn.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
        return conn.GetStringFromResponseInfo(dRespons);
    }

    /**
     * Returns null on empty input, or when any of news_id, title, message, url or date is missing.
     * A missing package leaves mPackageName at its default.
     */
    DocNewsInfo2 parse(String json){
        if( TextUtils.isEmpty(json) ) return null;

        JSONObject jsonObj;
        DocNewsInfo2 info = null;
        try{
            jsonObj = new JSONObject(json);

            info = new DocNewsInfo2();
            info.mId = jsonObj.getInt("news_id");
            info.mTitle = jsonObj.getString("title");
            info.mMessage = jsonObj.getString("message");
            info.mUrl = jsonObj.getString("url");
            info.mNotificationStartDate = jsonObj.getString("date");

            // "package" is optional
            try {
                info.mPackageName = jsonObj.getString("package");
            } catch ( JSONException e ){

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return info;
    }

    /**
     * fromDate is the start day at 22:00, and term is its distance from now. If the start is still
     * ahead, the choice is that day, the next or the one after, with weights 3, 3 and 4. If it
     * passed less than a day ago, the next day or the day after, weights 3 and 4. If less than two
     * days ago, only the day after. If older, todayLast. E.g. start today, now 23:00: term is -1
     * h, so tomorrow or the day after at 22:00.
     */
    long getNotificationTime(DocNewsInfo2 newsInfo){
        Calendar now = Calendar.getInstance();
        Calendar todayLast = Calendar.getInstance();

        // Adding two hours before setting 22:00 gives today at 22:00 when now is before 22:00, and
        // tomorrow at 22:00 otherwise. E.g. 22:30 becomes 00:30 tomorrow, then 22:00 tomorrow.
        todayLast.add(Calendar.MINUTE, 60 * 2);
        todayLast.set(Calendar.HOUR_OF_DAY, 22);
        todayLast.set(Calendar.MINUTE, 0);
        todayLast.set(Calendar.SECOND, 0);
        todayLast.set(Calendar.MILLISECOND, 0);

        Date createDate = RDateUtils.parse("yyyy/MM/dd", newsInfo.mNotificationStartDate);

        if( createDate == null ) return 0;

        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(createDate.getTime());

        fromDate.set(Calendar.HOUR_OF_DAY, 22);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        long term = fromDate.getTimeInMillis() - now.getTimeInMillis();
        RWeightedRandom<Long> rand = new RWeightedRandom<>();

        if( term >= 0 ){
            long base = fromDate.getTimeInMillis();
            rand.add(base, 3);
            // 60*24*60*1000 is one day in ms (86,400,000) and 60*24*60*2000 is two days
            // (172,800,000); both fit in int.
            rand.add(base + 60*24*60*1000, 3);
            rand.add(base + 60*24*60*2000, 4);
        } else if( term > -60*24*60*1000 ){
            long base = fromDate.getTimeInMillis();
            rand.add(base + 60*24*60*1000, 3);
            rand.add(base + 60*24*60*2000, 4);
        } else if( term > -60*24*60*2000 ){
            long base = fromDate.getTimeInMillis();
            rand.add(base + 60*24*60*2000, 1);
        } else {
            rand.add(todayLast.getTimeInMillis(), 1);
        }

        Long result = rand.choice();

        // A null choice becomes 0, which the caller treats as no alarm.
        return result == null ? 0 : result.longValue();
    }

    /**
     * Returns the stored day at 22:00 while that is still ahead. Otherwise it uses the same
     * today-or-tomorrow 22:00 rule as todayLast above.
     */
    long getNotificationTime(String strDate){
        Date date = RDateUtils.parse("yyyy/MM/dd", strDate);
        Calendar notificationDate = Calendar.getInstance();
        notificationDate.setTime(date);
        notificationDate.set(Calendar.HOUR_OF_DAY, 22);
        notificationDate.set(Calendar.MINUTE, 0);
        notificationDate.set(Calendar.SECOND, 0);
        notificationDate.set(Calendar.MILLISECOND, 0);

        if( System.currentTimeMillis() < notificationDate.getTimeInMillis() ){
            return notificationDate.getTimeInMillis();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 60*2);
            cal.set(Calendar.HOUR_OF_DAY, 22);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }
    }

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, RConnectionService.class);
        return intent;
    }

}
