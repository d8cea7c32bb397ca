/*
 * Exercises the library's notification services, receivers and helpers under Robolectric. Services
 * are started directly, and their alarms and posted notifications are read back from the shadow
 * AlarmManager and NotificationManager. A LocalServer supplies the JSON the services fetch. The
 * helpers filter alarms by the component their PendingIntent targets, turn trigger times into
 * Calendars, drain the main looper and start a service through create and startCommand. Some tests
 * change the default time zone, which tearDown puts back, and tests on stored news read them
 * through RNewsDb.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import fenlelin.RLib.RActivity.RNotificationNewsActivity;
import fenlelin.RLib.RActivity.RNotificationNewsActivity2;
import fenlelin.RLib.RBroadcastReceiver.RDelayNotificator;
import fenlelin.RLib.RBroadcastReceiver.RNewsReceiver;
import fenlelin.RLib.RDB.RNewsDb;
import fenlelin.RLib.RNotification.RNotification;
import fenlelin.RLib.RService.Doc.DocNotificationInfo;
import fenlelin.RLib.RService.RConnectionService;
import fenlelin.RLib.RService.RLocalNotificationService;
import fenlelin.RLib.RService.RNotificationNewsService;
import fenlelin.RLib.RService.RNotificationService;
import fenlelin.RLib.RService.RService;
import fenlelin.RLib.RService.Doc.DocNewsInfo2;
import fenlelin.RLib.RService.Doc.DocService;
import fenlelin.RLib.RUtils.RDateUtils;
import fenlelin.RLib.RUtils.RLibPreferences;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * JUnit builds a fresh instance for each test, so this is the default zone captured before the
     * test can change it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Restores the zone that localHour may have replaced, so later day() and hour checks use
        // the usual zone.
        TimeZone.setDefault(zone);
    }

    /**
     * Keeps only alarms whose PendingIntent starts the given class; alarms without an operation
     * are dropped before their component is read.
     */
    private List<ScheduledAlarm> alarmsFor(Class<?> target) {
        return shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
                && target.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).collect(Collectors.toList());
    }

    /**
     * Wraps an alarm's trigger time in a Calendar so the local hour and date can be read from it.
     */
    private static Calendar at(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work a service or receiver posted there is
        // done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Service> T run(Class<T> type, Intent intent) {
        // Calls create and then startCommand with flags 0 and start id 1. The instance is returned
        // so the test can wait for it to stop itself.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void localNotificationPostsANewMessageOnceAndSetsItsAlarmAgain() throws Exception {
        RLocalNotificationService.SetLocalNotificationService(app, "unused");
        long trigger = alarmsFor(RLocalNotificationService.class).get(0).getTriggerAtMs();
        // 3 * 3600_000L is three hours in milliseconds; a minute of slack covers the time between
        // scheduling and reading the clock.
        assertTrue(Math.abs(trigger - System.currentTimeMillis() - 3 * 3600_000L) < 60_000);
        RLocalNotificationService.SetLocalNotificationService(app, "unused");   // a stored future time is kept
        // The trigger stays within a second of the first one, so the second call did not push the
        // alarm three fresh hours ahead.
        assertTrue(Math.abs(alarmsFor(RLocalNotificationService.class).get(0).getTriggerAtMs() - trigger) < 1000);

        try (LocalServer server = new LocalServer().serve("/local.json",
                "{\"notification\":{\"enable\":true,\"message\":\"セール中\",\"url\":\"http://sale.example/\"}}")
                .serve("/off.json", "{\"notification\":{\"enable\":false,\"message\":\"停止\",\"url\":\"http://sale.example/\"}}")) {
            Intent start = new Intent(app, RLocalNotificationService.class).putExtra(RLocalNotificationService.EXTRA_JSON_URL, server.url("/local.json"));
            RLocalNotificationService service = run(RLocalNotificationService.class, start);
            // The fetch happens off the test thread, so the test polls until something is posted
            // under the local-notification id.
            Await.until("notification", () -> shadowOf(notifications).getNotification(R.id.id_notification_local_notification) != null);
            Notification posted = shadowOf(notifications).getNotification(R.id.id_notification_local_notification);
            assertEquals("RLib", shadowOf(posted).getContentTitle().toString());
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(RNotificationNewsActivity2.class.getName(), open.getComponent().getClassName());
            assertEquals("http://sale.example/", open.getStringExtra("extra_key_news_url"));
            // Stopping itself marks the end of this service run.
            Await.until("stopped", () -> shadowOf(service).isStoppedBySelf());

            notifications.cancelAll();
            // With the first notification cleared, the same JSON run again must post nothing,
            // because a message is shown once.
            RLocalNotificationService again = run(RLocalNotificationService.class, start);
            Await.until("stopped", () -> shadowOf(again).isStoppedBySelf());
            Intent off = new Intent(app, RLocalNotificationService.class).putExtra(RLocalNotificationService.EXTRA_JSON_URL, server.url("/off.json"));
            // A JSON with enable false posts nothing either.
            RLocalNotificationService disabled = run(RLocalNotificationService.class, off);
            Await.until("stopped", () -> shadowOf(disabled).isStoppedBySelf());
            assertEquals(0, shadowOf(notifications).size());
            // One alarm remains after all the scheduling calls and runs, so setting it again
            // replaces the earlier one instead of adding another.
            assertEquals(1, alarmsFor(RLocalNotificationService.class).size());
        }
    }

    @Test
    public void newsV1IsScheduledAt21AndPostedOncePerId() throws Exception {
        RNotificationNewsService.SetRNotificationNews(app, "unused");
        Calendar when = at(alarmsFor(RNotificationNewsService.class).get(0).getTriggerAtMs());
        // Converting the trigger through Calendar gives the local hour, which must be 21.
        assertEquals(21, when.get(Calendar.HOUR_OF_DAY));
        // 21:mm of the start day lies 2 h before to 21 h after now
        long days = (when.getTimeInMillis() - System.currentTimeMillis() + 2 * 3600_000L + 1800_000L) / (24 * 3600_000L);
        // The 2 h lower bound plus half an hour of margin is added before the integer division
        // floors the result. A trigger 47 h ahead gives (47 + 2.5) / 24 = 2 days, so the alarm
        // falls one to three days after the start day.
        assertTrue(days >= 1 && days <= 3);

        try (LocalServer server = new LocalServer().serve("/news.json",
                "{\"news_id\":31,\"title\":\"お知らせ\",\"message\":\"新機能\",\"url\":\"http://news.example/31\"}")) {
            Intent start = new Intent(app, RNotificationNewsService.class).putExtra(RNotificationNewsService.EXTRA_KEY_NEWS_INFO_URL, server.url("/news.json"));
            RNotificationNewsService service = run(RNotificationNewsService.class, start);
            // Polls until the news is posted under its own id.
            Await.until("news", () -> shadowOf(notifications).getNotification(R.id.id_notification_disp_news) != null);
            Notification news = shadowOf(notifications).getNotification(R.id.id_notification_disp_news);
            assertEquals(R.drawable.news_notification_icon, news.icon);
            Intent open = shadowOf(news.contentIntent).getSavedIntent();
            assertEquals(RNotificationNewsActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("http://news.example/31", open.getStringExtra("extra_key_news_url"));
            Await.until("stopped", () -> shadowOf(service).isStoppedBySelf());

            notifications.cancelAll();
            // The same news_id run a second time posts nothing, because this id was already shown.
            RNotificationNewsService again = run(RNotificationNewsService.class, start);
            Await.until("stopped", () -> shadowOf(again).isStoppedBySelf());
            assertEquals(0, shadowOf(notifications).size());
        }
    }

    /**
     * Gives today plus offset days in the yyyy/MM/dd form that stored notification dates are
     * compared against.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return RDateUtils.format("yyyy/MM/dd", cal.getTime());
    }

    @Test
    public void newsV2IsReadStoredScheduledAt22AndPostedOnce() throws Exception {
        // Makes AsyncTasks run at once on the calling thread, so after idle() the fetch and the
        // database writes are done without polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RNewsReceiver.cancelConnectionAlarm(app);
        // The connection service gets no URL in its intent, so the server listens on port 80 at
        // the path that service requests.
        try (LocalServer server = new LocalServer(80)) {
            server.serve("/android_notification/newsinfo_2.0.json", "{\"news_id\":8,\"title\":\"ニュース\",\"message\":\"本文\",\"url\":\"http://news.example/8\",\"date\":\"" + day(1) + "\"}");
            run(RConnectionService.class, RConnectionService.createIntent(app));
            idle();
            RNewsDb db = new RNewsDb(app);
            assertEquals("ニュース", db.getNewsInfo(8).mTitle);
            // Besides the news, a notification record is kept, not yet notified and tagged with
            // this package's name.
            DocNotificationInfo stored = db.getNotificationInfo(8);
            assertFalse(stored.mIsNotified);
            assertEquals("fenlelin.RLib", stored.mPackageName);
            Calendar when = at(alarmsFor(RNotificationService.class).get(0).getTriggerAtMs());
            assertEquals(22, when.get(Calendar.HOUR_OF_DAY));
            // The stored notification date and the day of the 22:00 alarm must match.
            assertEquals(RDateUtils.format("yyyy/MM/dd", when.getTime()), stored.mNotificationDate);

            run(RNotificationService.class, RNotificationService.createIntent(app));
            idle();
            Notification posted = shadowOf(notifications).getNotification(R.id.id_notification_disp_news2);
            assertEquals("http://news.example/8", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("extra_key_news_url"));
            // Posting marks the record notified, which is why the next run posts nothing.
            assertTrue(db.getNotificationInfo(8).mIsNotified);
            notifications.cancelAll();
            run(RNotificationService.class, RNotificationService.createIntent(app));
            idle();
            assertEquals(0, shadowOf(notifications).size());

            // a news for an installed app: nothing is stored for it, and nothing is posted
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.target";
            shadowOf(app.getPackageManager()).installPackage(installed);
            server.serve("/android_notification/newsinfo_2.0.json", "{\"news_id\":9,\"title\":\"t\",\"message\":\"m\",\"url\":\"http://news.example/9\",\"date\":\"" + day(1) + "\",\"package\":\"com.example.target\"}");
            run(RConnectionService.class, RConnectionService.createIntent(app));
            idle();
            // The news itself is stored; only its notification record is left out.
            assertNotNull(db.getNewsInfo(9));
            assertNull(db.getNotificationInfo(9));
            run(RNotificationService.class, RNotificationService.createIntent(app));
            idle();
            assertEquals(0, shadowOf(notifications).size());
            db.close();
        }
    }

    /**
     * Builds a notification-info broadcast with the extra keys the receiver reads; this helper
     * always tags it with this library's package.
     */
    private static Intent info(String action, int id, boolean notified, String date) {
        return new Intent(action).putExtra("notification.id", id).putExtra("notification.is_notified", notified)
                .putExtra("notification.date", date).putExtra("notification.package_name", "fenlelin.RLib");
    }

    /** Sets the default zone so that the local hour now is the one asked. */
    private static void localHour(int hour) {
        // The current hour in UTC is the reference for choosing the offset.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wraps the difference into -12..11 hours. At 03 UTC, asking for 10 gives 19 - 12 = 7. At
        // 20 UTC, asking for 10 gives floorMod(2, 24) - 12 = -10.
        int offset = Math.floorMod(hour - utc + 12, 24) - 12;
        // %+03d keeps the sign and two digits, as in GMT+07:00 or GMT-10:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void newsReceiverKeepsNotifiedInfoSchedulesConnectionsAndResetsOnBoot() {
        RNewsReceiver receiver = new RNewsReceiver();
        // The first info for id 4 is stored as not yet notified.
        receiver.onReceive(app, info(RNewsReceiver.ACTION_CANCEL_CONNECTION, 4, false, day(2)));
        RNewsDb db = new RNewsDb(app);
        assertFalse(db.getNotificationInfo(4).mIsNotified);
        // The completion broadcast needs only the id to mark the record notified.
        receiver.onReceive(app, new Intent(RNewsReceiver.ACTION_NOTIFICATION_COMPLETE).putExtra("notification.id", 4));
        assertTrue(db.getNotificationInfo(4).mIsNotified);
        receiver.onReceive(app, info(RNewsReceiver.ACTION_CANCEL_CONNECTION, 4, false, day(3)));
        assertEquals(day(2), db.getNotificationInfo(4).mNotificationDate);   // a notified one is never overwritten

        // At 10:00 local time a date change schedules one connection alarm whose hour lies from 10
        // through 17.
        localHour(10);
        receiver.onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        List<ScheduledAlarm> connection = alarmsFor(RConnectionService.class);
        assertEquals(1, connection.size());
        Calendar when = at(connection.get(0).getTriggerAtMs());
        assertTrue(when.get(Calendar.HOUR_OF_DAY) >= 10 && when.get(Calendar.HOUR_OF_DAY) < 18);
        receiver.onReceive(app, info(RNewsReceiver.ACTION_CANCEL_CONNECTION, 5, false, day(1)));
        // Storing a not-yet-notified info for tomorrow through the cancel action removes that
        // connection alarm.
        assertEquals(0, alarmsFor(RConnectionService.class).size());
        localHour(19);
        receiver.onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        // At 19:00 local time the date change sets no connection alarm.
        assertEquals(0, alarmsFor(RConnectionService.class).size());
        // The usual zone is back before the day()-based checks below.
        TimeZone.setDefault(zone);

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // An install is answered with an update broadcast sent to the new package, carrying id 5,
        // the info stored most recently above.
        Intent update = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> RNewsReceiver.ACTION_UPDATE_NOTIFICATION_INFO.equals(i.getAction())).findFirst().get();
        assertEquals("com.example.other", update.getComponent().getPackageName());
        assertEquals(5, update.getIntExtra("notification.id", 0));

        Intent forMe = info(RNewsReceiver.ACTION_UPDATE_NOTIFICATION_INFO, 6, false, day(1)).putExtra("target.package_name", "fenlelin.RLib");
        // An update whose target package is this library's own is stored.
        receiver.onReceive(app, forMe);
        assertNotNull(db.getNotificationInfo(6));

        DocNewsInfo2 news = new DocNewsInfo2();
        news.mId = 6;
        db.insertNewsInfo(news);
        // With news 6 in the database, boot sets the news alarm again and also the local
        // notification alarm.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar reset = at(alarmsFor(RNotificationService.class).get(0).getTriggerAtMs());
        assertEquals(22, reset.get(Calendar.HOUR_OF_DAY));
        // The 22:00 trigger falls on tomorrow, the date stored for info 6.
        assertEquals(day(1), RDateUtils.format("yyyy/MM/dd", reset.getTime()));
        assertEquals(1, alarmsFor(RLocalNotificationService.class).size());
        db.close();
    }

    @Test
    public void delayedNotificationIsPostedUnderItsIdWhenTheAlarmFires() {
        Intent open = new Intent(app, RNotificationNewsActivity2.class);
        Notification later = RDelayNotificator.createNotification(app, 77, R.drawable.news_notification_icon, "t", "title", "text", open);
        long at = System.currentTimeMillis() + 3600_000L;
        RDelayNotificator.sendNotifcationAtTime(app, 77, later, at);
        ScheduledAlarm alarm = alarmsFor(RDelayNotificator.class).get(0);
        // The alarm is set for exactly the requested time.
        assertEquals(at, alarm.getTriggerAtMs());
        // Delivering the alarm's own saved intent posts the notification under id 77.
        new RDelayNotificator().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("title", shadowOf(shadowOf(notifications).getNotification(77)).getContentTitle().toString());
        // A bare intent that carries no notification leaves the count at one.
        new RDelayNotificator().onReceive(app, new Intent(app, RDelayNotificator.class));
        assertEquals(1, shadowOf(notifications).size());

        // scheduled again under the same id: the new notification is the one delivered
        Notification changed = RDelayNotificator.createNotification(app, 77, R.drawable.news_notification_icon, "t", "changed", "text", open);
        RDelayNotificator.sendNotifcationAtTime(app, 77, changed, at);
        // The single alarm now carries the changed notification.
        new RDelayNotificator().onReceive(app, shadowOf(alarmsFor(RDelayNotificator.class).get(0).operation).getSavedIntent());
        assertEquals("changed", shadowOf(shadowOf(notifications).getNotification(77)).getContentTitle().toString());
    }

    @Test
    public void notificationAndServiceHelpers() {
        // This name is fully qualified because the RService.Doc type with the same simple name is
        // imported.
        fenlelin.RLib.RNotification.Doc.DocNotificationInfo doc = new fenlelin.RLib.RNotification.Doc.DocNotificationInfo();
        doc.mstrTitle = "件名";
        doc.mstrMessage = "本文";
        doc.mcsIntent = new Intent(app, RNotificationNewsActivity2.class);
        // Posts under id 12 with the document's title and message.
        new RNotification().DispNotification(app, 12, doc);
        assertEquals("件名", shadowOf(shadowOf(notifications).getNotification(12)).getContentTitle().toString());
        RNotification.CancelNotification(app, 12);
        assertNull(shadowOf(notifications).getNotification(12));

        DocService service = new DocService();
        service.mcsIntent = new Intent(app, RNotificationService.class);
        service.mnExecTime = 60_000;
        // ExecRService sets one alarm for the document's intent and CancelService removes it, so
        // the two must build matching PendingIntents.
        new RService().ExecRService(app, service);
        assertEquals(1, alarmsFor(RNotificationService.class).size());
        new RService().CancelService(app, service);
        assertEquals(0, alarmsFor(RNotificationService.class).size());
        RLibPreferences pre = new RLibPreferences(app);   // each notification id keeps its own date
        pre.SetPreNotificationSetDate(1, 100L);
        pre.SetPreNotificationSetDate(2, 200L);
        // Writing id 2 left the value for id 1 untouched.
        assertEquals(100L, pre.GetPreNotificationSetDate(1));

        long first = RService.GetNextNotificationExecTime(app, 2, 20);
        // The result is a delay from now in milliseconds; now plus that delay lands at 20:00 local
        // time.
        assertEquals(20, at(System.currentTimeMillis() + first).get(Calendar.HOUR_OF_DAY));
        long second = RService.GetNextNotificationExecTime(app, 5, 9);   // the stored future time is kept
        // A difference under a second shows that the second call returned the stored time instead
        // of computing one from its own arguments.
        assertTrue(Math.abs(first - second) < 1000);
    }
}
