/*
 * Exercises the splash activity against a LocalServer that answers its version-check request,
 * driving ExampleSplashActivity through Robolectric and watching static counters it exposes. setUp
 * points the activity's static configuration at the server, resets the finish counter and
 * remembers the latest dialog, so every test starts from zero finishes with sReady true. Each test
 * serves one versionup JSON, starts one or more splashes, then waits on new dialogs, started
 * intents, scheduled alarms or the finish count. Several tests sleep on real time to prove that
 * nothing finishes inside a window, and tearDown stops the last splash's timer before closing the
 * server.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import fenlelin.RLib.RBroadcastReceiver.RDelayNotificator;
import fenlelin.RLib.RGCM.RGCMIntentService;
import fenlelin.RLib.RService.RLocalNotificationService;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Application context whose shadows record scheduled alarms, started activities and started
     * services for the assertions.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ExampleSplashActivity splash;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Every splash in the test asks this server for /json/versionup.json; the silent-server
        // test overwrites the domain with an unanswered port.
        ExampleSplashActivity.sDomain = server.url("/");
        // Empty sender id and server leave GCM registration out of the way; only the GCM test sets
        // them.
        ExampleSplashActivity.sSenderId = "";
        ExampleSplashActivity.sServer = "";
        // With sReady true a splash may finish as soon as its version check lets it; the first
        // test lowers it to hold the splash back.
        ExampleSplashActivity.sReady = true;
        // sFinished is static, so without this reset one test's finishes would be counted in the
        // next test's awaitFinished.
        ExampleSplashActivity.sFinished.set(0);
        // Robolectric keeps the latest dialog across activities, so this snapshot lets
        // awaitNewDialog tell a dialog shown by this test from one already recorded.
        before = ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void tearDown() {
        // splash holds only the last started activity; its timer is stopped so it cannot keep
        // running after the server is gone.
        if (splash != null) splash.StopTimer();
        server.close();
    }

    private void serveUpdate(String type, String dispType, String extra) {
        server.serve("/json/versionup.json", "{\"versionup\":{\"enable\":true,\"versionup_type\":\"" + type + "\",\"disp_type\":\""
                + dispType + "\",\"message\":\"新しいバージョン\",\"url\":\"http://store.example/app\"" + extra + "}}");
    }

    private AlertDialog before;

    /**
     * setup() runs the activity through create, start and resume; the instance is kept in the
     * field for tearDown and the assertions.
     */
    private ExampleSplashActivity start() {
        splash = Robolectric.buildActivity(ExampleSplashActivity.class).setup().get();
        return splash;
    }

    /**
     * Waits for the exact count, so a splash that finished twice would make this wait fail instead
     * of pass.
     */
    private void awaitFinished(int count) {
        Await.until("splash finish", () -> ExampleSplashActivity.sFinished.get() == count);
    }

    /**
     * A dialog counts only when it is a different object from previous and is showing; the latest
     * one is read again after the wait and returned.
     */
    private AlertDialog awaitNewDialog(AlertDialog previous) {
        Await.until("update dialog", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != previous && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withoutAnUpdateTheSplashWaitsForIsReadyThenFinishesOnce() throws Exception {
        // enable false means no update applies, so only sReady decides when the splash finishes.
        server.serve("/json/versionup.json", "{\"versionup\":{\"enable\":false,\"versionup_type\":\"versionup\",\"disp_type\":\"dialog\",\"message\":\"\",\"url\":\"\"}}");
        ExampleSplashActivity.sReady = false;
        start();
        assertTrue(((ImageView) splash.findViewById(R.id.ivSplash)).getDrawable() != null);
        // Starting the splash must have scheduled an alarm whose PendingIntent targets
        // RLocalNotificationService.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertTrue(alarms.stream().anyMatch(a -> RLocalNotificationService.class.getName().equals(
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
        Await.until("version check", () -> server.requests.size() == 1);
        // For 2.5 s after the single version request the splash must stay unfinished because
        // sReady is false.
        Thread.sleep(2500);
        assertEquals(0, ExampleSplashActivity.sFinished.get());
        ExampleSplashActivity.sReady = true;
        awaitFinished(1);
        // The extra second shows the splash does not finish a second time after sReady turns true.
        Thread.sleep(1000);
        assertEquals(1, ExampleSplashActivity.sFinished.get());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theUpdateDialogShowsOnTheFirstOfEveryThreeStartsAndNotForTheVersionLeftAlone() {
        // An enabled plain update shown as a dialog, so the dialog appears on starts one and four
        // and is skipped on two and three.
        serveUpdate("versionup", "dialog", ",\"new_version\":\"2.0\"");
        start();
        AlertDialog first = awaitNewDialog(before);
        assertEquals(app.getString(R.string.update_avaliavle), shadowOf(first).getTitle().toString());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // cancel: the splash goes on
        awaitFinished(1);
        start();
        awaitFinished(2);
        start();
        awaitFinished(3);
        // Starts two and three showed no dialog, so the latest recorded dialog is still the first
        // one.
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
        start();
        AlertDialog fourth = awaitNewDialog(first);
        fourth.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();   // 以降表示しない
        awaitFinished(4);
        start();
        awaitFinished(5);
        // After the neutral button on the fourth start, the fifth start finishes without a dialog.
        assertEquals(fourth, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aForcedUpdateFinishesTheSplashOnCancel() {
        serveUpdate("force_versionup", "dialog", ",\"new_version\":\"2.0\"");
        start();
        AlertDialog dialog = awaitNewDialog(before);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel handling is posted to the main looper, so it is run before checking that the
        // activity finishes without bumping sFinished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(0, ExampleSplashActivity.sFinished.get());
    }

    @Test
    public void aDirectUpdateOpensTheBrowserThenGoesOn() {
        serveUpdate("versionup", "direct", ",\"new_version\":\"2.0\"");
        start();
        // With disp_type direct no dialog is awaited; the splash starts a browser intent for the
        // served url and then finishes once.
        Await.until("browser", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("http://store.example/app", Await.nextStarted().getDataString());
        awaitFinished(1);
    }

    @Test
    public void aLeadingUpdateSchedulesTheDelayedNotificationForTheChosenDay() throws Exception {
        PushAndAnalyticsTest.installLauncher(app);
        serveUpdate("leading", "dialog", ",\"force_leading_day_base\":\"2099-01-01 00:00:00\",\"force_leading_day\":3");
        start();
        // The base date is parsed with the same pattern the JSON uses, giving the epoch millis the
        // alarm is measured from.
        long base = fenlelin.RLib.RUtils.RDateUtils.parse("yyyy-MM-dd HH:mm:ss", "2099-01-01 00:00:00").getTime();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Await.until("alarm", () -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
                && RDelayNotificator.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> RDelayNotificator.class.getName().equals(
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        long day = 24L * 60 * 60 * 1000;
        // With force_leading_day 3 the trigger must lie on a whole day from base within the first
        // three days: base, base+86400000 or base+172800000 pass, while base+259200000 or
        // base+3600000 fail.
        assertTrue(alarm.getTriggerAtMs() >= base && alarm.getTriggerAtMs() <= base + 2 * day && (alarm.getTriggerAtMs() - base) % day == 0);
        // The alarm's intent carries the force-update notification id as its int extra "id".
        assertEquals(R.id.id_notification_force_update, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
        awaitFinished(1);
    }

    @Test
    public void aSilentServerIsLeftAfterTheFiveSecondTimeout() throws Exception {
        // Port 0 picks a free port; the socket is bound but never accepts or replies, so the
        // version check gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            ExampleSplashActivity.sDomain = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            start();
            // Three seconds in, the splash is still waiting on the silent server and has not
            // finished.
            Thread.sleep(3000);
            assertEquals(0, ExampleSplashActivity.sFinished.get());
            awaitFinished(1);
        }
    }

    @Test
    public void gcmRegistrationStartsAndTheInfoDialogShowsFromAPushExtra() {
        // An empty JSON object carries no versionup entry.
        server.serve("/json/versionup.json", "{}");
        ExampleSplashActivity.sSenderId = "sender-1";
        // With sServer set to the bare server URL, the registration URL becomes that server plus
        // /api/v1/android/devices.
        ExampleSplashActivity.sServer = server.url("");
        // This flag in the preRLibIgnis preferences is set before start so the push extras below
        // can open the info dialog.
        app.getSharedPreferences("preRLibIgnis", 0).edit().putBoolean("pre_key_info_dialog_disp_flag", true).commit();
        Intent fromPush = new Intent(app, ExampleSplashActivity.class)
                .putExtra("extra_key_info_dialog_link_type", "promo")
                .putExtra("extra_key_info_dialog_link_url", "http://promo.example/")
                .putExtra("extra_key_info_dialog_image_url", server.url("/info.png"));
        splash = Robolectric.buildActivity(ExampleSplashActivity.class, fromPush).setup().get();
        // Running queued main-looper work lets the info dialog fragment be added before it is
        // looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("ignis_info_dialog") != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RGCMIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url("/api/v1/android/devices"), RGCMIntentService.mstrRegURL);
        // the info dialog holds the splash back
        Await.until("version check", () -> server.requests.size() >= 1);
        assertEquals(0, ExampleSplashActivity.sFinished.get());
    }
}
