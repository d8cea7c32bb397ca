/*
 * Robolectric tests of library building blocks. They check the resource IDs declared in public.xml
 * against the generated R classes, the news database's insert and update rules, version-name
 * ordering and weighted random choice. The last test sends GET and POST requests through
 * RHttpRequest to a LocalServer. Each test stands alone, with the Robolectric application as its
 * context.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.res.Resources;

import fenlelin.RLib.RDB.RNewsDb;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RService.Doc.DocNewsInfo2;
import fenlelin.RLib.RUtils.RVersionName;
import fenlelin.RLib.RUtils.RWeightedRandom;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyResourceResolvesThroughItsRJavaNumber() throws Exception {
        // The path is relative, so the test must run from the module root where src/main/res
        // exists.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), StandardCharsets.UTF_8);
        // Each match captures one declared entry's resource type in group 1 and its name in group
        // 2, e.g. type="string" name="abc" gives string and abc.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\"").matcher(xml);
        Resources res = context.getResources();
        int count = 0;
        while (m.find()) {
            // Reads the constant by reflection from the nested R class, e.g. R$string.abc; a name
            // absent from R fails with NoSuchFieldException.
            int id = Class.forName("fenlelin.RLib.R$" + m.group(1)).getField(m.group(2)).getInt(null);
            // The message is the whole matched attribute pair, so a failure names the entry whose
            // R number differs from what Resources resolves by name.
            assertEquals(m.group(0), id, res.getIdentifier(m.group(2), m.group(1), "fenlelin.RLib"));
            // The reverse lookup from number to name must agree as well, so each number maps to
            // exactly this entry.
            assertEquals(m.group(2), res.getResourceEntryName(id));
            count++;
        }
        // Without this, a pattern that matched nothing would let the loop pass with no checks
        // made.
        assertTrue(count > 70);
        assertEquals("fenlelin.RLib", context.getString(R.string.rlib_package_name));
        assertNotNull(context.getAssets().open("fonts/APJapanesefontF.ttf"));
    }

    @Test
    public void newsDbInsertUpdateAndLatest() {
        RNewsDb db = new RNewsDb(context);
        db.insertNewsInfo(news(3, "a"));
        db.insertNewsInfo(news(7, "b"));
        db.updateNewsInfo(news(3, "changed"));
        db.updateNewsInfo(news(9, "new"));   // unknown id: inserted
        assertEquals("changed", db.getNewsInfo(3).mTitle);
        // Id 9 is both the largest id and the last one written, so this check does not tell those
        // two orderings apart.
        assertEquals(9, db.getLatestNewsInfo().mId);
        // Three rows, not four: the update of id 3 replaced its row instead of adding another.
        assertEquals(3, db.getNewsInfo().size());
        // An id that was never written answers null rather than an empty object.
        assertNull(db.getNewsInfo(4));
        db.close();
    }

    private static DocNewsInfo2 news(int id, String title) {
        DocNewsInfo2 info = new DocNewsInfo2();
        info.mId = id;
        info.mTitle = title;
        info.mNotificationStartDate = "2026/12/01";
        return info;
    }

    @Test
    public void versionNamesOrderPartByPart() {
        // Parts compare as numbers, not text: 10 beats 9 even though "1.10" sorts before "1.9" as
        // a string.
        assertTrue(new RVersionName("1.10.0").compareTo(new RVersionName("1.9.9")) > 0);
        // A name that is a prefix of a longer one orders first.
        assertTrue(new RVersionName("1.2").compareTo(new RVersionName("1.2.1")) < 0);
        assertEquals(0, new RVersionName("2.0.1").compareTo(new RVersionName("2.0.1")));
    }

    @Test
    public void weightedRandomSkipsZeroWeightsAndAnswersNullWhenAllAreZero() {
        RWeightedRandom<String> random = new RWeightedRandom<>();
        random.add("never", 0);
        random.add("always", 5);
        // Fifty draws would very likely expose a zero-weight item if weights were ignored.
        for (int i = 0; i < 50; i++) assertEquals("always", random.choice());
        RWeightedRandom<String> empty = new RWeightedRandom<>();
        empty.add("none", 0);
        // With every weight zero there is nothing to pick, and choice answers null instead of
        // throwing.
        assertNull(empty.choice());
    }

    @Test
    public void httpRequestGetAndPostAgainstALocalServer() throws Exception {
        // /get answers "hello" with the default status and /post answers "ok" with 201;
        // try-with-resources closes the server even if an assertion fails.
        try (LocalServer server = new LocalServer().serve("/get", "hello").serve("/post", "ok").status("/post", 201)) {
            RHttpRequest http = new RHttpRequest();
            DocRHttpResponse get = http.RHttpRequestExecute(new DocRHttpRequest(context, server.url("/get"), null, ""), RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
            assertEquals(200, get.mhttpResponse.getStatusLine().getStatusCode());
            assertEquals("hello", http.GetStringFromResponseInfo(get));

            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("name", "値"));
            DocRHttpResponse post = http.RHttpRequestExecute(new DocRHttpRequest(context, server.url("/post"), form, "k=v"), RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_POST);
            assertEquals(201, post.mhttpResponse.getStatusLine().getStatusCode());
            // server.requests keeps one string per request in arrival order, so index 1 is the
            // POST; the form value "値" must arrive as percent-encoded UTF-8 bytes.
            assertTrue(server.requests.get(1), server.requests.get(1).startsWith("POST /post name=%E5%80%A4"));

            DocRHttpResponse missing = http.RHttpRequestExecute(new DocRHttpRequest(context, server.url("/none"), null, ""), RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
            // A path the server does not serve yields an empty string rather than null or an
            // exception.
            assertEquals("", http.GetStringFromResponseInfo(missing));
        }
    }
}
