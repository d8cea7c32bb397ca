/*
 * Robolectric tests of the library's image loaders, file download, unzipping, alarm, database base
 * class, time formatting and date parsing. Network tests start a LocalServer with fixed bodies,
 * run the library's asynchronous task or loader, and call Await.until. That helper drives the main
 * looper until a view, file or progress bar shows the outcome, because the background work runs on
 * real threads. Images are PNGs built in memory, and results are read back from what an ImageView
 * shows, from files under RFilePath's cache paths, or from RImageCache.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import fenlelin.RLib.RAsync.RAsyncDownLoadImage;
import fenlelin.RLib.RAsync.RAsyncGetImage;
import fenlelin.RLib.RAsync.RImageDownloader;
import fenlelin.RLib.RCallBack.RImageDownloaderCallback;
import fenlelin.RLib.RDB.RDBBase;
import fenlelin.RLib.RUtils.RDateUtils;
import fenlelin.RLib.RZipControls.RZipFile;
import fenlelin.RLib.RZipControls.doc.DocZipFileControl;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A blank RGB PNG of the given size, encoded with desktop ImageIO so the server can hand out
     * real image bytes.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Bitmap shown(ImageView view) {
        // Null while nothing or a non-bitmap drawable is set, so Await conditions can poll it
        // safely before a load completes.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static File cacheFile(Context context, String url, boolean thumbnail) {
        // Expected cache location: RFilePath's directory for the URL, then "/T" for a thumbnail or
        // "/" for a full image, then the URL's file name; e.g. a thumbnail of a1.png becomes
        // <dir>/Ta1.png.
        return new File(RFilePath.GetCacheFileDirPathInExtraStrage(context, url) + (thumbnail ? "/T" : "/") + RFilePath.GetFileNameFromURL(url));
    }

    @Test
    public void downLoadImageShowsTheBitmapAndWritesTheThumbnailCache() throws Exception {
        try (LocalServer server = new LocalServer().serve("/img/a1.png", png(80, 40))) {
            String url = server.url("/img/a1.png");
            ImageView view = new ImageView(context);
            // The tag carries the URL being loaded; the untagged view below checks what happens
            // when that tag is absent.
            view.setTag(url);
            ProgressBar bar = new ProgressBar(context);
            // CACHE_MODE_BOTH is the mode under which both the thumbnail file and the memory cache
            // are checked afterwards.
            new RAsyncDownLoadImage(context, view, bar, RAsyncDownLoadImage.CACHE_MODE_BOTH, null).execute(url);
            Await.until("bitmap", () -> shown(view) != null);
            assertEquals(View.GONE, bar.getVisibility());
            // A length above zero shows the thumbnail file actually received data, not just that
            // it was created.
            assertTrue(cacheFile(context, url, true).length() > 0);
            assertNotNull(RImageCache.getImage(url));

            ImageView untagged = new ImageView(context);
            ProgressBar untaggedBar = new ProgressBar(context);
            RAsyncDownLoadImage none = new RAsyncDownLoadImage(context, untagged, untaggedBar, RAsyncDownLoadImage.CACHE_MODE_BOTH, null);
            none.execute(url);
            // Status is polled because an untagged view never shows a bitmap to wait for; the bar
            // must still end up hidden.
            Await.until("untagged task", () -> none.getStatus() == android.os.AsyncTask.Status.FINISHED);
            assertEquals(View.GONE, untaggedBar.getVisibility());
        }
    }

    @Test
    public void getImageResizesFromTheFileCache() throws Exception {
        // A 100x50 source, so a resize to width 40 must give height 20 to keep the 2:1 ratio.
        try (LocalServer server = new LocalServer().serve("/img/b1.png", png(100, 50))) {
            String url = server.url("/img/b1.png");
            ImageView view = new ImageView(context);
            view.setTag(url);
            RAsyncGetImage task = new RAsyncGetImage(context, view, null, RAsyncGetImage.CACHE_MODE_FILE, null);
            // Set before execute so the background step already sees the target width.
            task.SetResizeWidth(40);
            task.execute(url);
            Await.until("bitmap", () -> shown(view) != null);
            assertEquals(40, shown(view).getWidth());
            assertEquals(20, shown(view).getHeight());
            // File mode writes the full-size entry under "/" with no "T" prefix.
            assertTrue(cacheFile(context, url, false).length() > 0);

            ImageView memory = new ImageView(context);
            memory.setTag(url);
            // A second load of the same URL, this time through the memory cache only.
            new RAsyncGetImage(context, memory, null, RAsyncGetImage.CACHE_MODE_MEMORY, null).execute(url);
            Await.until("memory bitmap", () -> shown(memory) != null);
            // A recycled bitmap in either the view or the cache would fail these two checks, so
            // both must stay usable after the load.
            assertFalse(shown(memory).isRecycled());
            assertFalse(RImageCache.getImage(url).isRecycled());

            ImageView failed = new ImageView(context);
            failed.setTag(server.url("/img/none.png"));
            ProgressBar failedBar = new ProgressBar(context);
            // execute() gets no URL argument, so the only URL is the view's tag, here a path the
            // server does not serve.
            new RAsyncGetImage(context, failed, failedBar, RAsyncGetImage.CACHE_MODE_FILE, null).execute();
            // On this failure the bar hides but the image view stays VISIBLE and empty, unlike the
            // RAsyncDownLoadImage failure further down.
            Await.until("progress hidden", () -> failedBar.getVisibility() == View.GONE && failed.getVisibility() == View.VISIBLE);
            assertNull(shown(failed));
            ImageView untagged = new ImageView(context);
            ProgressBar untaggedBar = new ProgressBar(context);
            // No tag and no argument leave nothing to load, yet the progress bar must still be
            // hidden.
            new RAsyncGetImage(context, untagged, untaggedBar, RAsyncGetImage.CACHE_MODE_MEMORY, null).execute();
            Await.until("untagged progress hidden", () -> untaggedBar.getVisibility() == View.GONE);
        }
    }

    @Test
    public void imageDownloaderThroughALoaderManagerCachesToTheGivenDir() throws Exception {
        try (LocalServer server = new LocalServer().serve("/img/c1.png", png(60, 30))) {
            String url = server.url("/img/c1.png");
            // A real started FragmentActivity is needed for getSupportLoaderManager.
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            ImageView view = new ImageView(activity);
            ProgressBar bar = new ProgressBar(activity);
            // The cache directory is passed explicitly, so the file is expected at dir/c1.png
            // rather than under a URL-derived path.
            String dir = context.getFilesDir() + "/loader";
            activity.getSupportLoaderManager().initLoader(1, null,
                    new RImageDownloaderCallback(activity, view, bar, RImageDownloader.CACHE_MODE_FILE, url, dir));
            Await.until("bitmap", () -> shown(view) != null);
            assertEquals(View.GONE, bar.getVisibility());
            assertTrue(new File(dir, "c1.png").length() > 0);
            // Passing the same dir to IsCacheExist confirms the library finds the file it wrote
            // there.
            assertTrue(RImageDownloader.IsCacheExist(context, url, RImageDownloader.CACHE_MODE_FILE, false, dir));

            ProgressBar failedBar = new ProgressBar(activity);
            // A new loader id so initLoader starts a fresh load instead of reusing loader 1.
            activity.getSupportLoaderManager().initLoader(2, null,
                    new RImageDownloaderCallback(activity, new ImageView(activity), failedBar, RImageDownloader.CACHE_MODE_FILE, server.url("/img/none.png"), dir));
            Await.until("progress hidden after a failed download", () -> failedBar.getVisibility() == View.GONE);

            // the same view, same URL, offline: the file cache fills it again
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // Id 3 starts a third load; with no active network the image can only come from the
            // file that loader 1 wrote.
            activity.getSupportLoaderManager().initLoader(3, null,
                    new RImageDownloaderCallback(activity, view, bar, RImageDownloader.CACHE_MODE_FILE, url, dir));
            // The view was filled by loader 1, so null here shows that starting the new load
            // clears it before the cached bitmap is delivered on the looper.
            assertNull(shown(view));
            Await.until("cached bitmap", () -> shown(view) != null);
        }
    }

    @Test
    public void imageTaskSetsTheBitmapAndA404LeavesTheViewEmpty() throws Exception {
        try (LocalServer server = new LocalServer().serve("/img/d1.png", png(10, 10))) {
            ImageView view = new ImageView(context);
            // The memory cache is checked under the tag "d1", not under the URL, so this task keys
            // its cache by the view's tag.
            view.setTag("d1");
            ProgressBar bar = new ProgressBar(context);
            new RAsyncImageTask(server.url("/img/d1.png"), view, bar).execute();
            Await.until("bitmap", () -> shown(view) != null);
            assertEquals(View.GONE, bar.getVisibility());
            assertNotNull(RImageCache.getImage("d1"));

            ImageView missing = new ImageView(context);
            missing.setTag("d2");
            // A null progress bar is accepted.
            RAsyncImageTask task = new RAsyncImageTask(server.url("/img/none.png"), missing, null);
            task.execute();
            Await.until("404", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
            assertNull(shown(missing));
            // A 404 stores nothing under the tag.
            assertNull(RImageCache.getImage("d2"));

            String url = server.url("/img/none2.png");
            ImageView loader = new ImageView(context);
            loader.setTag(url);
            ProgressBar loaderBar = new ProgressBar(context);
            new RAsyncDownLoadImage(context, loader, loaderBar, RAsyncDownLoadImage.CACHE_MODE_FILE, null).execute(url);
            // This task sets the image view to GONE when the download fails, where RAsyncGetImage
            // left it visible.
            Await.until("progress hidden", () -> loaderBar.getVisibility() == View.GONE && loader.getVisibility() == View.GONE);
            assertNull(shown(loader));
        }
    }

    @Test
    public void downloadTaskSavesTheServedBytes() throws Exception {
        byte[] body = "file body".getBytes(StandardCharsets.UTF_8);
        try (LocalServer server = new LocalServer().serve("/files/data.bin", body)) {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            RAsyncDownloadTask task = new RAsyncDownloadTask(activity);
            task.execute(server.url("/files/data.bin"));
            Await.until("download", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
            // The saved file is expected under external storage, in a folder named after the
            // package, keeping the URL's file name.
            File saved = new File(Environment.getExternalStorageDirectory() + "/" + context.getPackageName(), "data.bin");
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        }

        // the connection drops before the promised length: no file is handed back or left
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A one-off server: it reads the request headers, then promises 1000 bytes but sends
            // only four and closes, so the client receives a cut-off body.
            Thread serve = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // The loop ends at the blank line that closes the headers, or at end of
                    // stream.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                    }
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npart".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
            serve.start();
            RAsyncDownloadTask cut = new RAsyncDownloadTask(Robolectric.setupActivity(FragmentActivity.class));
            cut.execute("http://127.0.0.1:" + socket.getLocalPort() + "/files/cut.bin");
            Await.until("cut download", () -> cut.getStatus() == android.os.AsyncTask.Status.FINISHED);
            // get() returns the task's result; null shows that the short body was not reported as
            // a finished download.
            assertNull(cut.get());
            // No partial file may be left behind either.
            assertFalse(new File(Environment.getExternalStorageDirectory() + "/" + context.getPackageName(), "cut.bin").exists());
        }
    }

    /**
     * Arguments alternate between entry name and text body; a name ending in "/" with an empty
     * body gives a directory entry, and the count must be even.
     */
    private static byte[] zip(String... namesAndBodies) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndBodies.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndBodies[i]));
                zip.write(namesAndBodies[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    @Test
    public void unZippingFromAFileAndFromAUrlKeepsNestedFolders() throws Exception {
        File local = new File(context.getFilesDir(), "local.zip");
        // A top-level file, an explicit directory entry and a file two folders deep, so the test
        // can see nested paths rebuilt.
        Files.write(local.toPath(), zip("top.txt", "one", "sub/", "", "sub/deep/two.txt", "two"));
        String gone;
        // The server is closed as soon as the URL is taken, so that URL has nothing behind it.
        try (LocalServer closed = new LocalServer()) {
            gone = closed.url("/z/gone.zip");
        }
        try (LocalServer server = new LocalServer().serve("/z/web.zip", zip("w/web.txt", "three"))) {
            // The two failing jobs are listed before the two good ones, so the good outputs show
            // that a failure does not stop the remaining jobs.
            DocZipFileControl missing = new DocZipFileControl();
            missing.m_nZipFilePathType = RZipFile.RZIPFILE_PATH_TYPE_FILE_PATH;
            missing.m_strZipFilePath = context.getFilesDir() + "/none.zip";
            missing.m_strOutputDirPath = context.getFilesDir() + "/outN";
            DocZipFileControl unreachable = new DocZipFileControl();
            unreachable.m_nZipFilePathType = RZipFile.RZIPFILE_PATH_TYPE_URL;
            unreachable.m_strZipFilePath = gone;
            unreachable.m_strOutputDirPath = context.getFilesDir() + "/outU";
            DocZipFileControl fromFile = new DocZipFileControl();
            fromFile.m_nZipFilePathType = RZipFile.RZIPFILE_PATH_TYPE_FILE_PATH;
            fromFile.m_strZipFilePath = local.getPath();
            fromFile.m_strOutputDirPath = context.getFilesDir() + "/outA";
            DocZipFileControl fromUrl = new DocZipFileControl();
            fromUrl.m_nZipFilePathType = RZipFile.RZIPFILE_PATH_TYPE_URL;
            fromUrl.m_strZipFilePath = server.url("/z/web.zip");
            fromUrl.m_strOutputDirPath = context.getFilesDir() + "/outB";
            ArrayList<DocZipFileControl> list = new ArrayList<>();
            list.add(missing);
            list.add(unreachable);
            list.add(fromFile);
            list.add(fromUrl);
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            ProgressBar bar = new ProgressBar(activity);
            TextView percent = new TextView(activity);
            // Runs in the background and reports progress to the bar and to the percentage text.
            new RZipFile(activity).UnZipping("解凍中", list, bar, percent);
            File last = new File(context.getFilesDir(), "outB/w/web.txt");
            // Waits for the exact five bytes of "three" so a partly written last file does not end
            // the wait.
            Await.until("unzip", () -> last.length() == 5);
            // The percentage text ends with a full-width percent sign; 100 is expected once the
            // whole list, failed jobs included, has been worked through.
            Await.until("100%", () -> "100％".equals(percent.getText().toString()));
            assertEquals("one", read(new File(context.getFilesDir(), "outA/top.txt")));
            assertEquals("two", read(new File(context.getFilesDir(), "outA/sub/deep/two.txt")));
            assertEquals("three", read(last));

            ArrayList<DocZipFileControl> again = new ArrayList<>();
            // The same job object is reused with a new output folder.
            fromFile.m_strOutputDirPath = context.getFilesDir() + "/outC";
            again.add(fromFile);
            // The overload without a bar or text view shows its own dialog, which must be visible
            // at once and dismissed when unzipping ends.
            new RZipFile(activity).UnZipping("解凍中", again);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Await.until("dialog dismissed", () -> !dialog.isShowing());
            assertEquals("two", read(new File(context.getFilesDir(), "outC/sub/deep/two.txt")));
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void alarmStartsVibrationAndSoundThenStopsThemAndReleasesTheWakeLock() throws Exception {
        // Registers a fake 60-second media source with Robolectric so setDataSource and prepare
        // succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("alarm.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("alarm.ogg");
        player.prepare();
        RAlarm alarm = new RAlarm(context);
        alarm.CallAlarm(player, true, true, true);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(player.isPlaying());
        // The most recent wake lock created anywhere, taken to be the one the alarm acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        alarm.StopAlarm();
        assertFalse(shadowOf(vibrator).isVibrating());
        // StopAlarm must release the wake lock as well as stop the vibration.
        assertFalse(lock.isHeld());
    }

    /** An app's table, as an app subclasses the base. */
    static class NotesDb extends RDBBase {
        NotesDb(Context context) {
            // notes.db is the default file; the two-argument form lets a second instance use a
            // file of its own.
            this(context, "notes.db");
        }

        NotesDb(Context context, String name) {
            // Version 1, the same version the later OpenDB call passes.
            super(context, name, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The _id primary key is what the where clauses of writeDB and DeleteDB select on.
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, text TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public Object SetContentValueFromObject(Object obj, int nIdx) {
            // The object-mapping hooks are not exercised here, so both return null.
            return null;
        }

        @Override
        public Object SetObjectFromCursor(Cursor cursor, int nIdx) {
            return null;
        }
    }

    private static ContentValues note(int id, String text) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("text", text);
        return values;
    }

    /**
     * Joins every text in _id order with a trailing ';' after each, e.g. "b;c;";
     * try-with-resources closes the cursor.
     */
    private static String texts(NotesDb db) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db.readDB("SELECT text FROM notes ORDER BY _id")) {
            while (cursor.moveToNext()) out.append(cursor.getString(0)).append(';');
        }
        return out.toString();
    }

    @Test
    public void dbBaseWritesUpdatesOrInsertsReadsDeletesAndRollsBack() {
        NotesDb db = new NotesDb(context);
        try {
            db.InsertDB("notes", note(1, "a"));
            db.writeDB("notes", note(1, "b"), "_id=1");   // update
            db.writeDB("notes", note(2, "c"), "_id=2");   // no row: insert
            assertEquals("b;c;", texts(db));
            db.DeleteDB("notes", "_id=1");
            assertEquals("c;", texts(db));
            // Ending without setTransactionSuccessful rolls the insert back, so note 3 must not
            // appear.
            db.beginTransaction();
            db.InsertDB("notes", note(3, "rolled back"));
            db.endTransaction();
            db.beginTransaction();
            db.InsertDB("notes", note(4, "kept"));
            // Marked successful before the end, so note 4 is committed.
            db.setTransactionSuccessful();
            db.endTransaction();
            assertEquals("c;kept;", texts(db));

            NotesDb other = new NotesDb(context, "other.db");   // its own file, not the first one's
            other.InsertDB("notes", note(1, "other"));
            assertEquals("other;", texts(other));
            other.CloseDB();
            // Closing the second database leaves the first one readable.
            assertEquals("c;kept;", texts(db));
            db.close();                                          // closed directly: opens again
            // Reopening after a direct close answers true, and the committed rows are still there.
            assertTrue(db.OpenDB("notes.db", 1));
            assertEquals("c;kept;", texts(db));
        } finally {
            // In finally so a failed assertion does not leave the database open.
            db.CloseDB();
        }
    }

    @Test
    public void timeFollowsTheDevice24HourSetting() {
        // In 24-hour mode GetStrTime puts spaces around the colon, while the pattern for the same
        // mode is the unpadded "H:mm".
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals("13 : 05", RTime.GetStrTime(context, 13, 5));
        assertEquals("H:mm", RTime.GetTimeFormatPattern(context));
        ShadowSettings.set24HourTimeFormat(false);
        // In 12-hour mode hour 13 becomes 01 PM, 0 becomes 12 AM and 12 becomes 12 PM, always with
        // two-digit hours.
        assertEquals("01:05 PM", RTime.GetStrTime(context, 13, 5));
        assertEquals("09:30 AM", RTime.GetStrTime(context, 9, 30));
        assertEquals("12:05 AM", RTime.GetStrTime(context, 0, 5));
        assertEquals("12:30 PM", RTime.GetStrTime(context, 12, 30));
    }

    @Test
    public void dateRulesParseOrAnswerNull() {
        Date date = RDateUtils.parse("yyyy/MM/dd", "2026/12/10");
        assertEquals("2026/12/10", RDateUtils.format("yyyy/MM/dd", date));
        // Unparseable, empty and null input all answer null rather than throwing.
        assertNull(RDateUtils.parse("yyyy/MM/dd", "not a date"));
        assertNull(RDateUtils.parse("yyyy/MM/dd", ""));
        assertNull(RDateUtils.parse("yyyy-MM-dd HH:mm:ss", null));
    }
}
