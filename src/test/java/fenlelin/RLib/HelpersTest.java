/*
 * Robolectric tests of the intent launchers in ROtherIntent, manifest queries, hashing and
 * encryption, point arithmetic, and the base classes for AsyncTask and AsyncQueryHandler. Each
 * launch is checked through Await.nextStarted, which takes the next intent the application
 * recorded. The calls are then repeated with activity checking on, to see how each launcher
 * reports that nothing can handle it. Async tests gather callback names in a CopyOnWriteArrayList,
 * which background and main threads both touch, and wait on it with Await.until.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.PointF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fenlelin.RLib.RBase.RBaseAsyncQueryHandler;
import fenlelin.RLib.RBase.RBaseAsyncTask;
import fenlelin.RLib.RExceptions.RActivityNotFoundException;
import fenlelin.RLib.RSecurity.REncryption;
import fenlelin.RLib.RSecurity.RSha;
import fenlelin.RLib.RUtils.RAppManager;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPointF;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void otherIntentsStartWhatTheyName() throws Exception {
        // Activities started from here are only recorded by Robolectric, which is what makes them
        // readable through nextStarted.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ROtherIntent.ExecIntentBrowser(activity, "http://example.jp/");
        assertEquals("http://example.jp/", Await.nextStarted().getDataString());
        ROtherIntent.ExecIntentDial(activity, "0312345678");
        assertEquals("tel:0312345678", Await.nextStarted().getDataString());
        ROtherIntent.ExecIntentCall(activity, "09012345678");
        Intent call = Await.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09012345678", call.getDataString());
        ROtherIntent.ExecIntentContact(activity);
        assertEquals("content://contacts/people", Await.nextStarted().getDataString());
        ROtherIntent.ExecIntentMail(activity, "mailto:a@example.jp", "件名", "本文");
        Intent mail = Await.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("件名", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ROtherIntent.ExecIntentMailForResult(activity, "mailto:a@example.jp", "件名", "本文", 1);
        assertEquals(0, Await.nextStarted().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);   // a new task would answer RESULT_CANCELED at once
        ROtherIntent.ExecIntentShareApp(activity, "共有");
        assertEquals("共有", Await.nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        ROtherIntent.ExecIntentShareLine(activity, "LINE");
        assertEquals("jp.naver.line.android", Await.nextStarted().getPackage());
        ROtherIntent.ExecIntentAndroidMarket(activity, "jp.example");
        assertEquals("market://search?q=pname:jp.example", Await.nextStarted().getDataString());
        ROtherIntent.ExecIntentAndroidMarketDetail(activity, "jp.example");
        assertEquals("market://details?id=jp.example", Await.nextStarted().getDataString());

        // The camera intent must carry the given URI as its EXTRA_OUTPUT.
        ROtherIntent.ExecIntentCameraForResult(activity, Uri.parse("content://x/1"), 2);
        Intent camera = Await.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.parse("content://x/1"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ROtherIntent.ExecIntentGalleryForResult(activity, 3);
        assertEquals("image/*", Await.nextStarted().getType());
        // The library's alarm ringtone constant must arrive as RingtoneManager's alarm type.
        ROtherIntent.ExecIntentSoundSelectRingtoneForResult(activity, ROtherIntent.RLIB_RINGTONE_TYPE_ALARM, "音", 5);
        assertEquals(RingtoneManager.TYPE_ALARM, Await.nextStarted().getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        ROtherIntent.ExecIntentSoundSelectMyFileForResult(activity, 6);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Await.nextStarted().getData());
        // The requested crop size 300x200 travels as the outputX and outputY extras.
        ROtherIntent.ExecIntentTrimingForResult(activity, Uri.parse("content://x/2"), 300, 200, 4);
        Intent crop = Await.nextStarted();
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(200, crop.getIntExtra("outputY", 0));

        PackageInfo other = new PackageInfo();
        other.packageName = "jp.example.app";
        ActivityInfo main = new ActivityInfo();
        main.name = "jp.example.app.ui.Top";
        // With a single activity listed, that activity's class is the component launched, from an
        // Activity and from the Application alike.
        other.activities = new ActivityInfo[] {main};
        ROtherIntent.ExecIntentOtherApp((Activity) activity, other);
        assertEquals("jp.example.app.ui.Top", Await.nextStarted().getComponent().getClassName());
        ROtherIntent.ExecIntentOtherApp(app, other);
        assertEquals("jp.example.app.ui.Top", Await.nextStarted().getComponent().getClassName());

        Fragment fragment = new Fragment();
        // executePendingTransactions attaches the fragment at once, since a fragment must be
        // attached to an activity before it can start one for a result.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ROtherIntent.ExecIntentGPSSettingForResult(fragment, activity, 7);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Await.nextStarted().getAction());

        // where no activity answers
        shadowOf(app).checkActivities(true);
        // With checkActivities on and nothing registered to answer, the launchers report failure
        // in different ways: this error code from the browser launcher with either context, -1
        // from the gallery, and RActivityNotFoundException from the market-detail and other-app
        // launchers.
        assertEquals(ROtherIntent.RLIB_NOT_ACTIVITY_ERROR, ROtherIntent.ExecIntentBrowser(activity, "http://example.jp/"));
        assertEquals(ROtherIntent.RLIB_NOT_ACTIVITY_ERROR, ROtherIntent.ExecIntentBrowser(app, "http://example.jp/"));
        assertEquals(-1, ROtherIntent.ExecIntentGalleryForResult(activity, 3));
        try {
            ROtherIntent.ExecIntentAndroidMarketDetail(activity, "jp.example");
            fail();
        } catch (RActivityNotFoundException expected) {
        }
        PackageInfo bare = new PackageInfo();   // read without its activities
        bare.packageName = "jp.example.bare";
        try {
            // A package with no activities array gives nothing to launch, so both overloads must
            // throw RActivityNotFoundException.
            ROtherIntent.ExecIntentOtherApp((Activity) activity, bare);
            fail();
        } catch (RActivityNotFoundException expected) {
        }
        try {
            ROtherIntent.ExecIntentOtherApp(app, bare);
            fail();
        } catch (RActivityNotFoundException expected) {
        }
    }

    @Test
    public void appManagerReadsTheManifest() {
        // The test manifest is not debuggable and requests INTERNET but not CAMERA.
        assertFalse(RAppManager.IsDebuggable(app));
        assertTrue(RAppManager.CheckPermission(app, "android.permission.INTERNET"));
        assertFalse(RAppManager.CheckPermission(app, "android.permission.CAMERA"));
    }

    @Test
    public void shaAndEncryption() throws Exception {
        // RSha's lowercase hex output for the ASCII bytes of "abc" must equal this fixed
        // 64-character digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                new RSha().encrypt("abc".getBytes(StandardCharsets.US_ASCII)));
        // 128 bits gives a 16-byte key.
        byte[] key = REncryption.CreateEncryptionKey(128, "SHA1PRNG", "AES");
        assertEquals(16, key.length);
        REncryption.EncryptedData sealed = new REncryption().GetEncryptedString(key, "秘密のデータ");
        // Decrypting with a plain JCE cipher shows the output is AES/CBC/PKCS5Padding under the
        // returned IV, not something only the library itself can reverse.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(sealed.iv));
        assertEquals("秘密のデータ", new String(cipher.doFinal(sealed.data)));
        // Five bytes is not a valid AES key length, and the method answers null instead of
        // throwing.
        assertNull(new REncryption().GetEncryptedString(new byte[5], "bad key"));
    }

    @Test
    public void pointDistancesFollowTheStoredPoints() {
        RPointF points = new RPointF();
        points.addPoint(1, new PointF(1, 5));
        points.addPoint(2, new PointF(4, 1));
        // Each component is an absolute difference: |4-1| = 3 and |1-5| = 4.
        assertEquals(new PointF(3, 4), points.getBetween(1, 2));
        points.setPoint(2, new PointF(-1, 10));
        // After the move, |1-(-1)| = 2 and |5-10| = 5, so swapping the argument order gives the
        // same result.
        assertEquals(new PointF(2, 5), points.getBetween(2, 1));
        points.removePoint(1);
        // Once point 1 has been removed, asking for it gives (0,0) rather than an exception.
        assertEquals(new PointF(0, 0), points.getBetween(1, 2));
    }

    @Test
    public void baseAsyncTaskRunsItsStepsAndCancels() throws Exception {
        List<String> steps = new CopyOnWriteArrayList<>();
        RBaseAsyncTask<Integer, Integer, String> task = new RBaseAsyncTask<Integer, Integer, String>() {
            @Override protected void onPreExecute() { steps.add("pre"); }
            @Override protected String doInBackground(Integer... params) {
                // 21 doubled is published as 42, so the recorded order must read pre, progress42,
                // done21.
                publishProgress(params[0] * 2);
                return "done" + params[0];
            }
            @Override protected void onProgressUpdate(Integer... values) { steps.add("progress" + values[0]); }
            @Override protected void onPostExecute(String result) { steps.add(result); }
        };
        task.execute(21);
        // get waits up to five seconds for doInBackground's result; onPostExecute runs later on
        // the main looper, hence the Await that follows.
        assertEquals("done21", task.get(5, TimeUnit.SECONDS));
        Await.until("post", () -> steps.size() == 3);
        assertEquals("[pre, progress42, done21]", steps.toString());

        RBaseAsyncTask<Void, Void, Void> slow = new RBaseAsyncTask<Void, Void, Void>() {
            // Spins until cancel(true) is seen, so the task is still running at the moment it is
            // cancelled.
            @Override protected Void doInBackground(Void... params) {
                while (!isCancelled()) Thread.yield();
                return null;
            }
            @Override protected void onCancelled(Void result) { steps.add("cancelled"); }
        };
        slow.execute();
        // cancel answers true because the task has not yet finished.
        assertTrue(slow.cancel(true));
        assertTrue(slow.isCancelled());
        // A cancelled task calls onCancelled(result) in place of onPostExecute.
        Await.until("cancelled", () -> steps.contains("cancelled"));
    }

    @Test
    public void asyncQueryHandlerReportsEachCompletion() {
        // Registers RowsProvider under the authority "rows"; its static columns and rows are reset
        // so earlier contents cannot change the counts below.
        Robolectric.setupContentProvider(RowsProvider.class, "rows");
        RowsProvider.columns = new String[] {"_id"};
        RowsProvider.rows.clear();
        List<String> done = new CopyOnWriteArrayList<>();
        RBaseAsyncQueryHandler handler = new RBaseAsyncQueryHandler(app.getContentResolver()) {
            @Override public void onQueryCompleted(int token, Object cookie, Cursor cursor) { done.add("query" + token + ":" + cursor.getCount()); }
            @Override public void onInsertCompleted(int token, Object cookie, Uri uri) { done.add("insert" + token + ":" + uri); }
            @Override public void onUpdateCompleted(int token, Object cookie, int result) { done.add("update" + token + ":" + result); }
            @Override public void onDeleteCompleted(int token, Object cookie, int result) { done.add("delete" + token + ":" + result); }
        };
        Uri rows = Uri.parse("content://rows/items");
        // Each start call is awaited before the next one, so the completion list follows the call
        // order.
        handler.startInsert(1, null, rows, new android.content.ContentValues());
        Await.until("insert", () -> done.size() == 1);
        handler.startQuery(2, null, rows, null, null, null, null);
        Await.until("query", () -> done.size() == 2);
        handler.startUpdate(3, null, rows, new android.content.ContentValues(), null, null);
        Await.until("update", () -> done.size() == 3);
        handler.startDelete(4, null, rows, null, null);
        Await.until("delete", () -> done.size() == 4);
        // The insert URI gets id 1 appended, and the query, update and delete each see the one row
        // that was inserted.
        assertEquals("[insert1:content://rows/items/1, query2:1, update3:1, delete4:1]", done.toString());
    }
}
