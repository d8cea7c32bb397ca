/*
 * Robolectric tests that drive the library's screens and dialogs the way a user would: password
 * entry, news pages, the info dialog, review prompts, end-of-app dialogs, image and sound pickers,
 * and the alert helpers. Clicks go through press, which idles the main looper after each one so
 * that posted work is finished before the next assertion. Results are checked through the shadows'
 * started intents, result codes and latest dialogs, and through the "preRLibIgnis" preferences,
 * which several steps seed or read directly. Several cases recreate an activity while a dialog is
 * up, to show that links, messages and choices survive a rotation.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.metaps.Exchanger;

import fenlelin.RLib.RActivity.RNotificationNewsActivity;
import fenlelin.RLib.RActivity.RNotificationNewsActivity2;
import fenlelin.RLib.RActivity.RPasswordInputActivity;
import fenlelin.RLib.RChoice.RImageChoice;
import fenlelin.RLib.RChoice.RSoundChoice;
import fenlelin.RLib.RChoice.doc.DocSoundInfo;
import fenlelin.RLib.RExceptions.RException;
import fenlelin.RLib.RIgnis.RIgnisEndDialog2;
import fenlelin.RLib.RIgnis.RIgnisInfoDialog;
import fenlelin.RLib.RIgnis.RIgnisReviewPlease;
import fenlelin.RLib.RIgnis.RIgnisReviewPlease2;
import fenlelin.RLib.RUtils.RLibPreferences;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks that are due now on the paused main looper; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each click is followed by an idle, so the screen reacts to one key before the next key is
     * pressed.
     */
    private static void press(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * The array index is the digit itself, so DIGITS[7] is the key for 7.
     */
    private static final int[] DIGITS = {R.id.ivnum0, R.id.ivnum1, R.id.ivnum2, R.id.ivnum3, R.id.ivnum4,
            R.id.ivnum5, R.id.ivnum6, R.id.ivnum7, R.id.ivnum8, R.id.ivnum9};

    /**
     * enter(screen, 1, 2) clicks the key for 1 and then the key for 2.
     */
    private static void enter(Activity screen, int... digits) {
        for (int digit : digits) press(screen, DIGITS[digit]);
    }

    /**
     * The mode travels as an intent extra, and setup() takes the screen through create, start and
     * resume before it is returned.
     */
    private RPasswordInputActivity passwordScreen(int mode) {
        Intent intent = new Intent(app, RPasswordInputActivity.class).putExtra(RPasswordInputActivity.EXTRA_KEY_INIT_SETTING_FLAG, mode);
        return Robolectric.buildActivity(RPasswordInputActivity.class, intent).setup().get();
    }

    @Test
    public void passwordIsSetByEnteringItTwiceThenChecked() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the check runs at once
        Activity caller = Robolectric.setupActivity(Activity.class);
        // At this point the setting flag has not been turned on, and the call returns 0; the 7 is
        // the request code it would have used.
        assertEquals(0, RPasswordInputActivity.ExecIntentRPasswordInputActivityForResult(caller, RPasswordInputActivity.PASSWORD_MODE_CHCEK, 7));
        assertNull(shadowOf(caller).getNextStartedActivity());   // setting off: nothing starts

        RLibPreferences prefs = new RLibPreferences(app);
        // From here on the setting is on, so the screens below actually ask for the code.
        prefs.SetPasswordInputSettingFlag(true);
        RPasswordInputActivity create = passwordScreen(RPasswordInputActivity.PASSWORD_MODE_SINKI);
        enter(create, 1, 2, 3, 4);
        // After the first four digits the screen stays open, waiting for the same code a second
        // time.
        assertFalse(create.isFinishing());
        enter(create, 1, 2, 3, 4);
        assertTrue(create.isFinishing());
        assertEquals(RPasswordInputActivity.PASSWORD_SUCCESS, shadowOf(create).getResultCode());
        // The stored code can be read digit by digit, and position 2 of 1,2,3,4 is 3, so positions
        // count from zero.
        assertEquals(3, prefs.GetPasswordNo(2));

        RPasswordInputActivity check = passwordScreen(RPasswordInputActivity.PASSWORD_MODE_CHCEK);
        // A wrong code keeps the screen open and leaves the stored code unchanged: position 3
        // still reads 4.
        enter(check, 9, 9, 9, 9);
        assertFalse(check.isFinishing());
        assertEquals(4, prefs.GetPasswordNo(3));
        // Four deletes empty whatever was typed; then 1,2,3, a delete that drops the 3, and 3,4
        // give 1,2,3,4, which matches and finishes.
        press(check, R.id.ivdel, R.id.ivdel, R.id.ivdel, R.id.ivdel);
        enter(check, 1, 2, 3);
        press(check, R.id.ivdel);
        enter(check, 3, 4);
        assertTrue(check.isFinishing());
        assertEquals(RPasswordInputActivity.PASSWORD_SUCCESS, shadowOf(check).getResultCode());

        RPasswordInputActivity locked = passwordScreen(RPasswordInputActivity.PASSWORD_MODE_CHCEK);
        // In check mode, Back sends the user to the home screen and leaves this screen open, so
        // the code cannot be skipped this way.
        locked.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(locked).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(locked.isFinishing());

        RPasswordInputActivity leave = passwordScreen(RPasswordInputActivity.PASSWORD_MODE_SINKI);
        // Leaving the create screen with its back key finishes it and turns the password setting
        // off again.
        press(leave, R.id.ivback);
        assertTrue(leave.isFinishing());
        assertFalse(prefs.GetPasswordInputSettingFlag());
    }

    @Test
    public void newsPagesLoadTheirUrlAndSendMarketLinksOutside() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the news id first, so the test can see that opening the
        // page cancels it.
        manager.notify(R.id.id_notification_disp_news, new android.app.Notification());
        Intent intent = new Intent(app, RNotificationNewsActivity.class).putExtra("extra_key_news_url", "http://news.example/1");
        RNotificationNewsActivity first = Robolectric.buildActivity(RNotificationNewsActivity.class, intent).setup().get();
        assertNull(shadowOf(manager).getNotification(R.id.id_notification_disp_news));
        // The first page takes its URL from the "extra_key_news_url" extra.
        assertMarketLinkLeaves(first, "http://news.example/1");

        // The second page is built from its own createIntent factory instead of a hand-made extra.
        RNotificationNewsActivity2 second = Robolectric.buildActivity(RNotificationNewsActivity2.class,
                RNotificationNewsActivity2.createIntent(app, "http://news.example/2")).setup().get();
        assertMarketLinkLeaves(second, "http://news.example/2");
    }

    /**
     * The web view sits inside the first child of llWebView. A plain http link stays in the view,
     * because the client returns false for it; a market link is handled, because it returns true,
     * is started as an outside intent with the same data, and closes the page.
     */
    private static void assertMarketLinkLeaves(Activity page, String url) {
        LinearLayout holder = page.findViewById(R.id.llWebView);
        WebView web = holder.getChildAt(0).findViewById(R.id.wvWeb);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/more"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("market://details?id=x", Await.nextStarted().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void infoDialogShowsItsImageAndLookOpensThePromoThenClearsTheFlag() throws Exception {
        // try-with-resources closes the local server at the end; the served file is a 40 by 20
        // PNG.
        try (LocalServer server = new LocalServer().serve("/info/news.png", CoreTest.png(40, 20))) {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            // The flag is set to true first, so that clearing it on Look can be observed.
            app.getSharedPreferences("preRLibIgnis", 0).edit().putBoolean("pre_key_info_dialog_disp_flag", true).commit();
            new RIgnisInfoDialog().DispInfoDialog(activity, server.url("/info/news.png"), "promo", "http://promo.example/");
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ImageView image = dialog.findViewById(R.id.ivInfoImage);
            // The image arrives asynchronously, so the test waits until the view holds a
            // BitmapDrawable with a real bitmap.
            Await.until("image", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
            // The download is kept as a file named after the last path segment of its URL, inside
            // the info image directory.
            assertTrue(new File(RIgnisInfoDialog.GetInfoImagePath(activity), "news.png").exists());
            dialog.findViewById(R.id.ivLook).performClick();
            idle();
            assertEquals("http://promo.example/", Await.nextStarted().getDataString());
            // The read defaults to true, so false here proves that false was actually written.
            assertFalse(app.getSharedPreferences("preRLibIgnis", 0).getBoolean("pre_key_info_dialog_disp_flag", true));
            assertFalse(dialog.isShowing());

            // recreated while showing (a rotation): the dialog keeps its link
            ActivityController<FragmentActivity> rotated = Robolectric.buildActivity(FragmentActivity.class).setup();
            // A second link is used so that the restored dialog can be told apart from the first
            // one.
            new RIgnisInfoDialog().DispInfoDialog(rotated.get(), server.url("/info/news.png"), "promo", "http://promo.example/again");
            idle();
            rotated.recreate();
            idle();
            // After recreate the fragment is a new instance found by its tag, and it must still
            // hold the link it was shown with.
            RIgnisInfoDialog restored = (RIgnisInfoDialog) rotated.get().getSupportFragmentManager().findFragmentByTag("ignis_info_dialog");
            restored.getDialog().findViewById(R.id.ivLook).performClick();
            assertEquals("http://promo.example/again", Await.nextStarted().getDataString());
        }
    }

    /**
     * The stored choice defaults to 0 when none has been written; the tests below expect 1 after
     * Later and 2 after Review.
     */
    private static int reviewSelect(Context context) {
        return context.getSharedPreferences("preRLibIgnis", 0).getInt("pre_key_ignis_review_select", 0);
    }

    @Test
    public void reviewAlertShowsOnTheThirdOfFiveStartsAndReviewNeverAsksAgain() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The latest dialog before any review call, which may be null, is the baseline for the
        // identity checks.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        new RIgnisReviewPlease(activity).ReviewPlease();
        new RIgnisReviewPlease(activity).ReviewPlease();
        // The first two calls show nothing, so the latest dialog is still the same object.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        new RIgnisReviewPlease(activity).ReviewPlease();
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(third != before && third.isShowing());
        // The negative button is Later, and it stores choice 1.
        third.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // later
        idle();
        assertEquals(1, reviewSelect(activity));

        // ReviewPleaseEveryTime shows the prompt without the start count, and the flag switches
        // the link to the store page built from the package name.
        RIgnisReviewPlease amazon = new RIgnisReviewPlease(activity);
        amazon.SetAmazonMarketFlag(true);
        amazon.ReviewPleaseEveryTime();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=fenlelin.RLib", Await.nextStarted().getDataString());
        assertEquals(2, reviewSelect(activity));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Once choice 2 is stored, five more starts show nothing new.
        for (int i = 0; i < 5; i++) new RIgnisReviewPlease(activity).ReviewPlease();
        assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());

        try (LocalServer server = new LocalServer().serve("/review.png", CoreTest.png(10, 10))) {
            // The preload makes one request to the server; the test waits until it has been
            // recorded, then the server is closed.
            new RIgnisReviewPlease(activity).PreLoadImage(activity, server.url("/review.png"));
            Await.until("AQuery fetch", () -> server.requests.size() == 1);
        }
    }

    @Test
    public void reviewDialogFragmentUsesItsLayoutAndFontAndReviewOpensTheMarket() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Each call uses its own tag; the adds are committed asynchronously, so the pending
        // transactions are executed before any lookup.
        for (int i = 0; i < 3; i++) new RIgnisReviewPlease2().ReviewPlease(activity, activity.getSupportFragmentManager(), "review" + i);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Of the three calls only the third shows a dialog: "review1" is absent and "review2" is
        // found.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("review1"));
        RIgnisReviewPlease2 shown = (RIgnisReviewPlease2) activity.getSupportFragmentManager().findFragmentByTag("review2");
        Dialog dialog = shown.getDialog();
        TextView message = dialog.findViewById(R.id.tvReviewplaease);
        assertEquals(app.getString(R.string.review_please_msg), message.getText().toString());
        // The message comes from the library's string resource and is drawn with a typeface that
        // has been set.
        assertNotNull(message.getTypeface());
        // ivAtode stores choice 1.
        dialog.findViewById(R.id.ivAtode).performClick();
        assertEquals(1, reviewSelect(activity));

        RIgnisReviewPlease2 again = new RIgnisReviewPlease2();
        // The choice is still 1 here, and with the start count preset to 7 the dialog is shown
        // again.
        app.getSharedPreferences("preRLibIgnis", 0).edit().putInt("pre_key_ignis_review_kidou_count", 7).commit();
        again.ReviewPlease(activity, activity.getSupportFragmentManager(), "again");
        activity.getSupportFragmentManager().executePendingTransactions();
        // ivSuru opens the market page for the package and stores choice 2.
        again.getDialog().findViewById(R.id.ivSuru).performClick();
        assertEquals("market://details?id=fenlelin.RLib", Await.nextStarted().getDataString());
        assertEquals(2, reviewSelect(activity));

        // recreated while showing (a rotation): the message and the market are kept
        app.getSharedPreferences("preRLibIgnis", 0).edit().putInt("pre_key_ignis_review_select", 0).putInt("pre_key_ignis_review_kidou_count", 2).commit();
        // With the choice reset to 0 and the count preset to 2, the single call below is enough to
        // show the dialog.
        ActivityController<FragmentActivity> rotated = Robolectric.buildActivity(FragmentActivity.class).setup();
        RIgnisReviewPlease2 custom = new RIgnisReviewPlease2();
        // Both the custom message and the store flag must come through the recreate below.
        custom.SetReviewPleaseMsg("レビューしてね");
        custom.SetAmazonMarketFlag(true);
        custom.ReviewPlease(rotated.get(), rotated.get().getSupportFragmentManager(), "custom");
        rotated.get().getSupportFragmentManager().executePendingTransactions();
        rotated.recreate();
        // The restored fragment's dialog shows the custom text, and its Review button still uses
        // the store link.
        Dialog restored = ((RIgnisReviewPlease2) rotated.get().getSupportFragmentManager().findFragmentByTag("custom")).getDialog();
        assertEquals("レビューしてね", ((TextView) restored.findViewById(R.id.tvReviewplaease)).getText().toString());
        restored.findViewById(R.id.ivSuru).performClick();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=fenlelin.RLib", Await.nextStarted().getDataString());
    }

    @Test
    public void endDialogsShowTheAppEndButtonsAndTheRectangleChosenByTheServedWeights() throws Exception {
        // The served weights give the web view 0 and the Exchanger rectangle 1.
        try (LocalServer server = new LocalServer().serve("/json/end_ad.json", "{\"end_ad\":{\"webview\":0,\"metaps\":1}}")) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            // This instance has only a web URL and no id for the other ad path.
            RIgnisEndDialog2 plain = new RIgnisEndDialog2(activity, "http://ad.example/end");
            plain.DispAppEndDialog(activity, null);
            AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.rlib_str_app_end), text.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals(app.getString(R.string.rlib_str_cancel), text.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            // The web view is the last child of the rectangle area and loads the URL given to the
            // constructor.
            plain.DispAppEndDialogAdRectangle(activity, null);   // no weights: the web view
            AlertDialog rectangle = ShadowAlertDialog.getLatestAlertDialog();
            LinearLayout area = rectangle.findViewById(R.id.llEndRectangle);
            assertEquals("http://ad.example/end", shadowOf((WebView) area.getChildAt(area.getChildCount() - 1).findViewById(R.id.wvWeb)).getLastLoadedUrl());

            // With the camouflage flag on, the rectangle area is hidden entirely.
            new RLibPreferences(activity).SetCamouflageFlag(true);
            plain.DispAppEndDialogAdRectangle(activity, null);
            assertEquals(android.view.View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.llEndRectangle).getVisibility());

            // The domain preference points at the local server, so the weights are fetched from
            // the JSON served above.
            app.getSharedPreferences("preRLibIgnis", 0).edit().putString("pre_key_app_koneta_domain", server.url("/")).commit();
            // Exchanger records its calls; clearing them leaves only what this dialog does.
            Exchanger.calls.clear();
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the weights are read at once
            // This constructor starts the weight fetch; idling delivers its result before the
            // dialog is shown.
            RIgnisEndDialog2 weighted = new RIgnisEndDialog2(activity, "http://ad.example/end", "metaps-id");
            idle();
            weighted.DispAppEndDialogAdRectangle(activity, null);
            // With weight 1 on the other path, the dialog starts Exchanger with the given id and
            // then calls finish with true.
            assertEquals("[start:metaps-id, finish:true]", Exchanger.calls.toString());
        }
    }

    @Test
    public void imageChoiceStartsTheCameraOrGalleryAndReturnsTheCroppedBitmap() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The request code 3 is passed through, and the started screen is RImageChoice.
        RImageChoice.ExecIntentImageChoiceForResult(caller, 3);
        assertEquals("fenlelin.RLib.RChoice.RImageChoice", shadowOf(caller).getNextStartedActivity().getComponent().getClassName());

        // On start the screen shows a two-item list: camera first, gallery second.
        RImageChoice camera = Robolectric.setupActivity(RImageChoice.class);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(app.getString(R.string.camera_app_capture), items.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.gallery_select_capture), items.getAdapter().getItem(1));
        shadowOf(items).performItemClick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());

        RImageChoice gallery = Robolectric.setupActivity(RImageChoice.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        // The gallery item starts a GET_CONTENT picker for a result.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getFilesDir(), "photo.png");
        Files.write(photo.toPath(), CoreTest.png(50, 50));
        // Returning a file URI from the picker makes the screen start the crop action next.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes back in the "data" extra and is passed on as the screen's own
        // OK result.
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(30, ((Bitmap) shadowOf(gallery).getResultIntent().getParcelableExtra("data")).getWidth());

        // recreated while the camera is open: no second choice, and the photo is read from the kept address
        ActivityController<RImageChoice> rotated = Robolectric.buildActivity(RImageChoice.class).setup();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice.getListView()).performItemClick(0);
        Uri output = shadowOf(rotated.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        rotated.recreate();
        // The same dialog object is still the latest, so the recreated screen did not offer the
        // choice again.
        assertTrue(choice == ShadowAlertDialog.getLatestAlertDialog());
        // A PNG is registered at the output URI, standing where the camera would have written its
        // photo.
        shadowOf(rotated.get().getContentResolver()).registerInputStream(output, new ByteArrayInputStream(CoreTest.png(40, 40)));
        // Request code 2 is the camera result; the crop intent that follows must point at the kept
        // output URI.
        shadowOf(rotated.get()).callOnActivityResult(2, Activity.RESULT_OK, new Intent());
        assertEquals(output, shadowOf(rotated.get()).getNextStartedActivityForResult().intent.getData());

        RImageChoice noCrop = Robolectric.setupActivity(RImageChoice.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        Intent pickAgain = shadowOf(noCrop).getNextStartedActivityForResult().intent;
        // With activity checks on, starting an intent that nothing resolves throws, so the crop
        // step cannot start and the screen must scale the image itself.
        shadowOf(app).checkActivities(true);   // no crop screen installed
        File large = new File(app.getFilesDir(), "large.png");
        Files.write(large.toPath(), CoreTest.png(600, 400));
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(large), 600, 400);   // the decoder here reads no sizes itself
        shadowOf(noCrop).receiveResult(pickAgain, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        assertTrue(noCrop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noCrop).getResultCode());
        // 600 by 400 comes back as 300 by 200: both sides are halved, so the 3:2 shape is kept.
        Bitmap returned = shadowOf(noCrop).getResultIntent().getParcelableExtra("data");
        assertEquals(300, returned.getWidth());   // shrunk to the crop size, small enough for a result
        assertEquals(200, returned.getHeight());
    }

    @Test
    public void soundChoiceStartsThePickersAndReturnsTheChosenUri() {
        // The first item opens the ringtone picker.
        RSoundChoice ringtone = Robolectric.setupActivity(RSoundChoice.class);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(app.getString(R.string.sound_ringtone_select), items.getAdapter().getItem(0));
        shadowOf(items).performItemClick(0);
        Intent picker = shadowOf(ringtone).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/5");
        shadowOf(ringtone).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The picked ringtone URI is returned under the library's own extra key.
        assertEquals(tone, shadowOf(ringtone).getResultIntent().getParcelableExtra(RSoundChoice.RLIB_INTENT_EXTRA_SOUND_URI));

        RSoundChoice myFile = Robolectric.setupActivity(RSoundChoice.class);
        // The second item opens an audio picker, and its data URI is returned under the same key
        // with RESULT_OK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        Intent audio = shadowOf(myFile).getNextStartedActivityForResult().intent;
        Uri song = Uri.parse("content://media/external/audio/media/9");
        shadowOf(myFile).receiveResult(audio, Activity.RESULT_OK, new Intent().setData(song));
        assertEquals(Activity.RESULT_OK, shadowOf(myFile).getResultCode());
        assertEquals(song, shadowOf(myFile).getResultIntent().getParcelableExtra(RSoundChoice.RLIB_INTENT_EXTRA_SOUND_URI));

        Robolectric.setupContentProvider(RowsProvider.class, "songs");
        // The audio column names stand in for a media row, with one row whose values map onto the
        // info fields.
        RowsProvider.columns = new String[] {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        RowsProvider.rows.clear();
        RowsProvider.rows.add(new Object[] {"歌手", "アルバム", "曲", "/sdcard/song.mp3", "3"});
        // Each field is read from its column: artist, album, title and file path.
        DocSoundInfo info = RSoundChoice.GetSoundInfo(myFile, Uri.parse("content://songs/9"));
        assertEquals("歌手", info.strArtistName);
        assertEquals("アルバム", info.strAlbumName);
        assertEquals("曲", info.strSoundName);
        assertEquals("/sdcard/song.mp3", info.strFilePath);
        RowsProvider.columns = new String[] {MediaStore.Audio.Media.TITLE};   // a provider without artist or album
        RowsProvider.rows.clear();
        RowsProvider.rows.add(new Object[] {"曲"});
        // Without the artist and album columns the lookup returns null rather than a partly filled
        // info.
        assertNull(RSoundChoice.GetSoundInfo(myFile, Uri.parse("content://songs/10")));
    }

    @Test
    public void dialogHelpersShowTheLibraryButtonsAndListsAndExceptionsShowTheirMessage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each row lists the positive, negative and neutral button labels as string resource ids
        // written as text, with null for a button that must be missing; assertButtons parses them
        // back to ids.
        String[][] expected = {
                {R.string.rlib_str_kakunin + "", null, null}, {null, R.string.rlib_str_cancel + "", null},
                {R.string.rlib_str_kakunin + "", R.string.rlib_str_cancel + "", R.string.rlib_str_retry + ""},
                {R.string.rlib_str_yes + "", R.string.rlib_str_no + "", null}, {R.string.rlib_str_delete + "", R.string.rlib_str_cancel + "", null},
                {R.string.rlib_str_app_end + "", R.string.rlib_str_cancel + "", null}};
        // The types are in the same order as the rows of expected.
        int[] types = {RAlertDialog.RALERT_MSG_SEL_TYPE_OK, RAlertDialog.RALERT_MSG_SEL_TYPE_CANCEL, RAlertDialog.RALERT_MSG_SEL_TYPE_OK_CANSEL_RETRY,
                RAlertDialog.RALERT_MSG_SEL_TYPE_YES_NO, RAlertDialog.RALERT_MSG_SEL_TYPE_DELETE_CANCEL, RAlertDialog.RALERT_MSG_SEL_TYPE_APP_END};
        // This is the RAlertDialog from RUtils, whose RMessageBox returns the dialog; the static
        // one from this package only shows it, so its dialog is read as the latest.
        fenlelin.RLib.RUtils.RAlertDialog helper = new fenlelin.RLib.RUtils.RAlertDialog(activity);
        for (int i = 0; i < types.length; i++) {
            RAlertDialog.RMessageBox(activity, "msg", "title", types[i], null);
            assertButtons(ShadowAlertDialog.getLatestAlertDialog(), expected[i]);
            assertButtons((AlertDialog) helper.RMessageBox(activity, "msg", "title", types[i], 0, null), expected[i]);
        }

        RAlertDialog.DispListDialog(activity, new String[] {"a", "b"}, "list", null);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        // The single-choice dialog opens with index 2, the "z" entry, already checked.
        AlertDialog single = (AlertDialog) helper.RChoiceDialog(activity, new String[] {"x", "y", "z"}, "single", RAlertDialog.RALERT_MSG_SEL_TYPE_OK_CANSEL, 2, null);
        assertEquals(3, single.getListView().getAdapter().getCount());
        assertEquals(2, single.getListView().getCheckedItemPosition());
        EditText edit = new EditText(activity);
        // The given EditText becomes the dialog's custom view.
        AlertDialog editor = (AlertDialog) helper.REditViewDialog(activity, "edit", RAlertDialog.RALERT_MSG_SEL_TYPE_OK_CANSEL, edit, null);
        assertEquals(edit, shadowOf(editor).getView());

        // A null message falls back to the library's default error text; a given message is shown
        // as it is.
        new RException(new RuntimeException()).dispErrorMsg(activity, null);
        assertEquals(app.getString(R.string.default_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        new RException(new RuntimeException()).dispErrorMsg(activity, "失敗しました");
        assertEquals("失敗しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Checks the three buttons in positive, negative, neutral order against one row of expected.
     */
    private void assertButtons(AlertDialog dialog, String[] ids) {
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < 3; i++) {
            android.widget.Button button = dialog.getButton(which[i]);
            if (ids[i] == null) {
                // A missing button may be either null or present but not visible.
                assertTrue(button == null || button.getVisibility() != android.view.View.VISIBLE);
            } else {
                assertEquals(app.getString(Integer.parseInt(ids[i])), button.getText().toString());
            }
        }
    }
}
