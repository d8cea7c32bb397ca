/*
 * Checks the library's push and analytics code under Robolectric. Push broadcasts start
 * RGCMIntentService. runStartedPushService drains the main looper, takes that started intent and
 * runs the intent service on it, and deliverMessage builds on it to return the posted
 * notification. Device registration posts to a LocalServer whose status decides whether the device
 * is marked as registered on the server. The analytics test compares the hits lists kept by the
 * tracker classes, and the last test walks RAdNetworkView's notice and agreement dialogs.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import fenlelin.RLib.RAd.RAdNetworkView;
import fenlelin.RLib.RAd.RGoogleAnalytics;
import fenlelin.RLib.RAd.RGoogleAnalyticsV2;
import fenlelin.RLib.RBase.RBaseActivity;
import fenlelin.RLib.RGCM.RGCMIntentService;
import fenlelin.RLib.RGCM.RGCMRegistrar;
import fenlelin.RLib.RIgnis.RIgnisInfoDialog;

@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the intent service that the receiver started, as the system would. */
    private Intent runStartedPushService() {
        // The receiver starts the service from posted work, so the looper is drained before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RGCMIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so its effects are done when the
        // call returns.
        Robolectric.buildIntentService(RGCMIntentService.class, started).create().handleIntent();
        return started;
    }

    @Test
    public void registrationReachesTheServiceWhichPostsTheDeviceAndMarksItOnServer() throws Exception {
        try (LocalServer server = new LocalServer().status("/devices", 201)) {
            RGCMIntentService.SetGCMInfo("sender-1", server.url("/devices"));
            // Registration ends in a started push service carrying the new id, and running that
            // service sends the device POST.
            new RGCMRegistrar().RGCMReg(app, server.url("/devices"), "sender-1");
            runStartedPushService();
            String regId = GCMRegistrar.getRegistrationId(app);
            assertTrue(regId.length() > 0);
            String post = server.requests.get(0);
            assertTrue(post, post.startsWith("POST /devices "));
            // The form body is URL-encoded, so device[package] appears as device%5Bpackage%5D.
            assertTrue(post, post.contains("device%5Bpackage%5D=fenlelin.RLib"));
            assertTrue(post, post.contains("device%5Bregistration_id%5D=" + regId));
            assertTrue(post, post.contains("device%5Buuid%5D=" + RDeviceManager.GetUUID(app)));
            // The 201 answer marks the device as registered on the server, unlike the 500 in the
            // next test.
            assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        }
    }

    @Test
    public void aRefusedServerRegistrationIsNotMarkedAndUnregisters() throws Exception {
        try (LocalServer server = new LocalServer().status("/devices", 500)) {
            RGCMIntentService.SetGCMInfo("sender-1", server.url("/devices"));
            new RGCMRegistrar().RGCMReg(app, server.url("/devices"), "sender-1");
            runStartedPushService();
            // The 500 answer leaves the device unmarked.
            assertFalse(GCMRegistrar.isRegisteredOnServer(app));
            // next start: the id is known but not on the server, so RGCMReg retries, then unregisters
            new RGCMRegistrar().RGCMReg(app, server.url("/devices"), "sender-1");
            // The retry posts from another thread, so the test waits for a second logged request.
            Await.until("retry", () -> server.requests.size() == 2);
            Await.until("unregister", () -> shadowOf(app).peekNextStartedService() != null);
            // The unregister result reaches the push service with an unregistered extra.
            assertNotNull(runStartedPushService().getStringExtra("unregistered"));
            // Unregistering clears the stored registration id to an empty string.
            assertEquals("", GCMRegistrar.getRegistrationId(app));
            assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        }
    }

    private Notification deliverMessage(String type, String url, String imageUrl) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The broadcast is limited to this package and carries the extras the push service reads;
        // the untyped case passes nulls.
        message.setPackage(app.getPackageName());
        message.putExtra("message", "本文").putExtra("title", "お知らせ").putExtra("type", type)
                .putExtra("url", url).putExtra("image_url", imageUrl);
        app.sendBroadcast(message);
        runStartedPushService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push message is posted under the single gcm-message id, so each delivery replaces
        // the previous one.
        return shadowOf(manager).getNotification(R.id.id_notification_gcm_message);
    }

    @Test
    public void webMessageNotificationOpensItsUrl() {
        Notification notification = deliverMessage("web", "http://news.example/page", null);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // A web message opens its URL directly through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://news.example/page", open.getDataString());
    }

    /** The app's launcher activity, which an app has and the library opens. */
    static void installLauncher(Application app) throws Exception {
        ComponentName launcher = new ComponentName(app, "fenlelin.RLib.Main");
        // Registers an activity with MAIN and LAUNCHER filters, so the library's launch intent
        // resolves to fenlelin.RLib.Main.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void promoMessageOpensTheAppWithTheInfoDialogAndFetchesItsImage() throws Exception {
        installLauncher(app);
        try (LocalServer server = new LocalServer().serve("/info/promo.png", CoreTest.png(20, 20))) {
            Notification notification = deliverMessage("promo", "http://promo.example/", server.url("/info/promo.png"));
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals("fenlelin.RLib.Main", open.getComponent().getClassName());
            // A promo opens the app with the link type and URL as extras and sets the info-dialog
            // flag in preRLibIgnis.
            assertEquals("promo", open.getStringExtra("extra_key_info_dialog_link_type"));
            assertEquals("http://promo.example/", open.getStringExtra("extra_key_info_dialog_link_url"));
            assertTrue(app.getSharedPreferences("preRLibIgnis", 0).getBoolean("pre_key_info_dialog_disp_flag", false));
            File image = new File(RIgnisInfoDialog.GetInfoImagePath(app), "promo.png");
            // The image is downloaded in the background, so the test waits until the file in the
            // info image directory has content.
            Await.until("image", () -> image.length() > 0);
        }
        // a message without a type opens the app
        Notification plain = deliverMessage(null, null, null);
        assertEquals("fenlelin.RLib.Main", shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void analyticsHandEverythingToTheTrackers() {
        GoogleAnalyticsTracker v1 = GoogleAnalyticsTracker.getInstance();
        // hits lives on the shared singleton and is cleared so that only this test's calls are
        // compared.
        v1.hits.clear();
        RGoogleAnalytics.StartTracking("UA-1", app);
        RGoogleAnalytics.AddPageView("/top");
        RGoogleAnalytics.AddEvent("Button", "click", "ok", 2);
        RGoogleAnalytics.StopTracking();
        RGoogleAnalytics.EndTracking();
        // StopTracking records stop and EndTracking records dispatch, in call order.
        assertEquals("[session:UA-1, page:/top, event:Button/click/ok/2, stop, dispatch]", v1.hits.toString());

        com.google.analytics.tracking.android.Tracker v2 = EasyTracker.getTracker();
        v2.hits.clear();
        RGoogleAnalyticsV2.AddEvent("Menu", "open", "news", 3L);
        // The prefix is joined to the exception message in the recorded hit.
        RGoogleAnalyticsV2.AddErrorLog(new IllegalStateException("boom"), "error: ", true);
        ActivityController<RBaseActivity> referred = Robolectric.buildActivity(RBaseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/path?referrer=friend")));
        // A referrer query parameter on the opening intent is reported as the referrer.
        referred.setup();
        ActivityController<RBaseActivity> campaign = Robolectric.buildActivity(RBaseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/spring")));
        // Without such a parameter the path is reported as a campaign. stop() adds the activity
        // stop event checked below.
        campaign.setup().stop();
        assertEquals("[event:Menu/open/news/3, exception:error: boom/true, referrer:friend, campaign:/spring]", v2.hits.toString());
        assertTrue(EasyTracker.getInstance().activities.containsAll(java.util.Arrays.asList("start:RBaseActivity", "stop:RBaseActivity")));
    }

    @Test
    public void appcScreenShowsTheNoticeThenTheAgreementWhichInitializesTheClient() {
        ActivityController<RAdNetworkView> controller = Robolectric.buildActivity(RAdNetworkView.class).setup();
        RAdNetworkView screen = controller.get();
        // The first-launch flag stays set until the agreement is accepted.
        assertTrue(RAdNetworkView.IsAppcFirstKidouFlag(screen));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rlib_str_kakunin), notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming the notice opens a separate agreement dialog.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement != notice && agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Accepting the agreement clears the flag.
        assertFalse(RAdNetworkView.IsAppcFirstKidouFlag(screen));

        // the agreement created again (next time the screen is shown) finishes the screen when dismissed
        RAdNetworkView again = Robolectric.buildActivity(RAdNetworkView.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());

        // Called directly, the agreement display starts RAdNetworkView as a new activity.
        RAdNetworkView.DispAppcAgreementDialog(screen);
        Intent start = Await.nextStarted();
        assertEquals("fenlelin.RLib.RAd.RAdNetworkView", start.getComponent().getClassName());
    }
}
