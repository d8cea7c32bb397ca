/*
 * Tests the library's WebView wrapper, ad banner views, icon ads, app-image downloads, fragment
 * web pages, the ad view with its kept uid and the splash's camouflage check, each against a fresh
 * FragmentActivity from Robolectric or a small subclass of a library base. Helpers find the
 * WebView a banner put into its layout, send a fake touch, and check that a link reaches the
 * browser only after a touch. Assertions read the shadow WebView's last loaded URL, client, reload
 * count and destroy state, and take started intents from Await.nextStarted. Cases that need a
 * network serve JSON or PNG from a LocalServer, while offline() removes the active network so
 * views take their hidden paths.
 */
package fenlelin.RLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalreza.webview.AdstirWebView;

import fenlelin.RLib.RBase.RBaseFragment;
import fenlelin.RLib.RBase.RBaseFragmentActivity2;
import fenlelin.RLib.RBase.RBaseSplashActivity;
import fenlelin.RLib.RFragment.Doc.RFragmentControl;
import fenlelin.RLib.RFragment.RFragmentManager;
import fenlelin.RLib.RFragment.RFragmentWebView;
import fenlelin.RLib.RIgnis.RIgnisAdNetworkView;
import fenlelin.RLib.RIgnis.RIgnisAdNetworkView2;
import fenlelin.RLib.RIgnis.RIgnisAdNetworkView3;
import fenlelin.RLib.RIgnis.RIgnisAppImage;
import fenlelin.RLib.RIgnis.RIgnisIconAdView;
import fenlelin.RLib.RIgnis.RIgnisWebViewClient;
import fenlelin.RLib.RUtils.RLibPreferences;
import fenlelin.RLib.RView.RWebView;
import fenlelin.RLib.RView.RWebViewClients.RWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity, so its views and started intents do not carry over
        // between tests.
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    private void offline() {
        // A null active network makes the device look offline to every view built after this call
        // in the same test.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static WebView webViewIn(ViewGroup layout) {
        // A banner may add the WebView itself or a layout holding R.id.wvWeb; only the first child
        // is looked at.
        View child = layout.getChildAt(0);
        return child instanceof WebView ? (WebView) child : (WebView) child.findViewById(R.id.wvWeb);
    }

    private static void touch(WebView view) {
        // Down time and event time are both now, giving an ACTION_UP at (1, 1) that the view's
        // touch handling sees as a real tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** After a touch, a link opens the browser with app:// made http://; before it, the page loads inside. */
    private static void assertTouchedLinkOpensBrowser(WebView view) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Before any touch the client returns false and starts nothing, so the page loads inside
        // the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://ad.example/inside"));
        assertNull(Await.nextStarted());
        touch(view);
        assertTrue(client.shouldOverrideUrlLoading(view, "app://ad.example/app"));
        Intent browser = Await.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ad.example/app", browser.getDataString());
    }

    @Test
    public void webViewInflatesEachStyleSetsItsClientAndHidesTheBarAtFull() {
        // Styles 0 to 2 each give a view with JavaScript on and an RWebViewClient set.
        for (int style = 0; style <= 2; style++) {
            RWebView web = new RWebView(activity, style);
            assertTrue(web.getWebView().getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(web.getWebView()).getWebViewClient() instanceof RWebViewClient);
        }
        RWebView big = new RWebView(activity, RWebView.R_WEBVIEW_PROGRESS_STYLE_BIG);
        View bar = big.getView().findViewById(R.id.rl_progress_bar);
        // At progress 40 the bar is still shown; at 100 it goes to GONE, which is polled for
        // rather than checked at once.
        shadowOf(big.getWebView()).getWebChromeClient().onProgressChanged(big.getWebView(), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(big.getWebView()).getWebChromeClient().onProgressChanged(big.getWebView(), 100);
        Await.until("bar hidden", () -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void staticAdBannerLoadsOnlineAndHidesOffline() {
        LinearLayout layout = new LinearLayout(activity);
        // Online, the app-banner kind adds a WebView that loads the given URL and keeps the touch
        // rule.
        RIgnisAdNetworkView.DispAdNetwork(activity, layout, RIgnisAdNetworkView.ADNETWORK_KIND_IGNS_APPBANNER, "http://ad.example/banner");
        WebView view = webViewIn(layout);
        assertEquals("http://ad.example/banner", shadowOf(view).getLastLoadedUrl());
        assertTouchedLinkOpensBrowser(view);
        offline();
        LinearLayout hidden = new LinearLayout(activity);
        // Offline, the webview kind hides the target layout with GONE.
        RIgnisAdNetworkView.DispAdNetwork(activity, hidden, RIgnisAdNetworkView.ADNETWORK_KIND_WEBVIEW, "http://ad.example/banner");
        assertEquals(View.GONE, hidden.getVisibility());
    }

    @Test
    public void adBanner2LoadsAndHidesUnderCamouflage() {
        LinearLayout layout = new LinearLayout(activity);
        RIgnisAdNetworkView2 ad = new RIgnisAdNetworkView2();
        ad.DispAdNetwork(activity, layout, RIgnisAdNetworkView2.ADNETWORK_KIND_WEBVIEW, "http://ad.example/two");
        WebView view = webViewIn(layout);
        assertEquals("http://ad.example/two", shadowOf(view).getLastLoadedUrl());
        assertTouchedLinkOpensBrowser(view);
        // Release must destroy the WebView it created.
        ad.Release();
        assertTrue(shadowOf(view).wasDestroyCalled());

        // The camouflage flag is kept in preferences, so every banner built afterwards in this
        // test reads it.
        new RLibPreferences(activity).SetCamouflageFlag(true);
        LinearLayout hidden = new LinearLayout(activity);
        new RIgnisAdNetworkView2().DispAdNetwork(activity, hidden, RIgnisAdNetworkView2.ADNETWORK_KIND_WEBVIEW, "http://ad.example/two");
        assertEquals(View.GONE, hidden.getVisibility());
        // Under camouflage the layout is hidden and nothing is added to it.
        assertEquals(0, hidden.getChildCount());
    }

    @Test
    public void adBanner3ReloadsAfterAHostLookupErrorAndEmptiesOnDestroy() {
        LinearLayout layout = new LinearLayout(activity);
        RIgnisAdNetworkView3 ad = new RIgnisAdNetworkView3(activity);
        ad.DispAdNetwork(activity, layout, "http://ad.example/three");
        WebView view = ad.getWebView();
        assertEquals("http://ad.example/three", shadowOf(view).getLastLoadedUrl());
        assertTouchedLinkOpensBrowser(view);
        // A second call with no error between does not reload the page.
        ad.DispAdNetwork(activity, layout, "http://ad.example/three");
        assertEquals(0, shadowOf(view).getReloadInvocations());
        // A host-lookup error reported to the client makes the next DispAdNetwork reload once,
        // giving exactly one reload.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://ad.example/three");
        ad.DispAdNetwork(activity, layout, "http://ad.example/three");
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // onDestroy takes the banner out of the layout it was shown in.
        ad.onDestroy(layout);
        assertEquals(0, layout.getChildCount());

        offline();
        LinearLayout hidden = new LinearLayout(activity);
        new RIgnisAdNetworkView3(activity).DispAdNetwork(activity, hidden, "http://ad.example/three");
        // Offline this banner hides its layout as INVISIBLE, not GONE as the other banners do.
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }

    @Test
    public void baseFragmentActivity2ShowsItsAdsOnStartAndDestroysThem() {
        // Only create runs here, so the layout and addAdView are in place before start, which is
        // when the ad loads.
        ActivityController<RBaseFragmentActivity2> controller = Robolectric.buildActivity(RBaseFragmentActivity2.class).create();
        RBaseFragmentActivity2 base = controller.get();
        LinearLayout layout = new LinearLayout(base);
        layout.setId(R.id.llAdView);
        base.setContentView(layout);
        base.addAdView(R.id.llAdView, "http://ad.example/base");
        controller.start();
        assertEquals("http://ad.example/base", shadowOf(webViewIn(layout)).getLastLoadedUrl());
        // DestroyAd removes the ad view from the layout it was added to.
        base.DestroyAd();
        assertEquals(0, layout.getChildCount());
    }

    /** An app's fragment, as an app subclasses the base. */
    public static class AdFragment extends RBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // mSelfView is assigned before addAdView, which names R.id.llAdView inside this
            // inflated layout.
            mSelfView = inflater.inflate(R.layout.r_fragment_webview, container, false);
            addAdView(R.id.llAdView, "http://ad.example/fragment");
            return mSelfView;
        }
    }

    @Test
    public void baseFragmentShowsItsAdOnStart() {
        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.llWebView);
        activity.setContentView(root);
        AdFragment fragment = new AdFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.llWebView, fragment).commit();
        // Runs the add at once so the fragment's view exists; the ad then appears in llAdView,
        // which is polled for.
        activity.getSupportFragmentManager().executePendingTransactions();
        Await.until("ad", () -> ((LinearLayout) fragment.mSelfView.findViewById(R.id.llAdView)).getChildCount() == 1);
        LinearLayout ad = (LinearLayout) fragment.mSelfView.findViewById(R.id.llAdView);
        assertEquals("http://ad.example/fragment", shadowOf(webViewIn(ad)).getLastLoadedUrl());
    }

    @Test
    public void ignisWebViewClientOpensAppLinksAndHidesOnHostLookupError() {
        WebView view = new WebView(activity);
        RIgnisWebViewClient client = new RIgnisWebViewClient(activity);
        client.onPageStarted(view, "app://shop.example/item", null);
        assertEquals("http://shop.example/item", Await.nextStarted().getDataString());
        // The hit holds the URL twice and ends with /1.
        assertTrue(GoogleAnalyticsTracker.getInstance().hits.contains("event:WebClick/app://shop.example/item/app://shop.example/item/1"));
        client.onPageStarted(view, "jump://shop.example/page", null);
        assertNull(Await.nextStarted());
        assertEquals("http://shop.example/page", shadowOf(view).getLastLoadedUrl());
        // A host-lookup error hides the WebView with GONE.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://shop.example/");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void iconAdsAskForTheAppsNotInstalledAndKeepTheParams() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registering this package makes it count as installed, so its icon is left out.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        try (LocalServer server = new LocalServer().serve("/icon.json",
                "[{\"id\":11,\"package\":\"com.example.one\"},{\"id\":12,\"package\":\"com.example.installed\"},{\"id\":13,\"package\":\"com.example.three\"}]")) {
            LinearLayout layout = new LinearLayout(activity);
            new RIgnisIconAdView().DispIconAdView(activity, layout, "http://ad.example/icons", server.url("/icon.json"));
            Await.until("banner", () -> layout.getChildCount() == 1);
            assertEquals("http://ad.example/icons?pr1=11&pr2=13", shadowOf(webViewIn(layout)).getLastLoadedUrl());
            // The same query string is also saved in preferences.
            assertEquals("?pr1=11&pr2=13", new RLibPreferences(activity).GetIconAdParam());
        }
    }

    @Test
    public void appImagesDownloadOncePerVersionAndOpenTheAppOrTheUrl() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo";
        ActivityInfo main = new ActivityInfo();
        main.name = "com.example.promo.Main";
        main.packageName = installed.packageName;
        // A main activity in the installed package lets a click on its image launch the app
        // instead of opening a URL.
        installed.activities = new ActivityInfo[] {main};
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // The served image is a 30 by 30 PNG, which later shows as the drawable's width.
        try (LocalServer server = new LocalServer().serve("/promo/p.png", CoreTest.png(30, 30))) {
            server.serve("/app_image.json", "[{\"id\":5,\"version\":2,\"title\":\"Promo\",\"package_name\":\"com.example.promo\",\"url\":\"http://promo.example/\",\"image\":\""
                    + server.url("/promo/p.png") + "\"}]");
            RIgnisAppImage images = new RIgnisAppImage(activity);
            // The empty second argument is passed as is; the third is the URL a click opens when
            // an id has no image.
            images.RIgnisDownloadAppImage(server.url("/app_image.json"), "", "http://default.example/");
            // The image for id 5 is stored under ignis_app_image_new_5.png, and its version 2 is
            // kept in preferences.
            Await.until("images", () -> images.IsExistImage(5) && new File(RFileOperater.GetImageFileDirPathInPackage(activity), "ignis_app_image_new_5.png").exists());
            Await.until("version kept", () -> activity.getSharedPreferences("preRLibIgnis", 0).getInt("pre_key_ignis_app_image_version_5", 0) == 2);
            int downloads = server.requests.size();
            // The JSON still says version 2, which matches the kept version, so only the JSON is
            // fetched again.
            images.RIgnisDownloadAppImage(server.url("/app_image.json"), "", "http://default.example/");
            Await.until("json read again", () -> server.requests.size() > downloads);
            // A short pause gives a would-be image request time to arrive before the count is
            // checked.
            SystemClock.sleep(200);
            assertEquals(downloads + 1, server.requests.size());   // same version: no image fetched again

            ImageView view = new ImageView(activity);
            // Id 5 shows the downloaded bitmap, and a click launches the promo package's main
            // activity.
            images.SetAppImage(view, 5, false, android.R.drawable.star_on);
            assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            view.performClick();
            assertEquals("com.example.promo.Main", Await.nextStarted().getComponent().getClassName());

            ImageView unknown = new ImageView(activity);
            // Id 99 has no image, so the fallback resource is shown and a click opens the default
            // URL.
            images.SetAppImage(unknown, 99, false, android.R.drawable.star_on);
            assertEquals(android.R.drawable.star_on, shadowOf(unknown.getDrawable()).getCreatedFromResId());
            unknown.performClick();
            assertEquals("http://default.example/", Await.nextStarted().getDataString());
            view.performClick();   // a placement without an image leaves the others' targets alone
            assertEquals("com.example.promo.Main", Await.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void fragmentWebViewStartsThroughTheManagerAndPops() {
        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.llWebView);
        activity.setContentView(root);
        // An empty ad URL leaves the page's ad layout at GONE.
        RFragmentWebView first = page("http://web.example/first", "");
        // REPLACE puts the first page into llWebView without a back-stack entry.
        RFragmentManager.StartFragment(new RFragmentControl(activity, first, R.id.llWebView, false, RFragmentManager.RFRAGMENT_DISP_STATUS_REPLACE, first.getArguments()));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("http://web.example/first", shadowOf(webViewIn((ViewGroup) first.getView().findViewById(R.id.llWebView))).getLastLoadedUrl());
        assertEquals(View.GONE, first.getView().findViewById(R.id.llAdView).getVisibility());

        RFragmentWebView second = page("http://web.example/second", "http://ad.example/page");
        // In browser mode the page's own URL stays inside and any other URL opens the browser.
        second.setWebViewTrancelationMode(RFragmentWebView.R_TRANCELATION_MODE_BROWZER);
        // ADD pushes one back-stack entry, giving a count of 1, and the ad URL fills the ad layout
        // with one child.
        RFragmentManager.StartFragment(new RFragmentControl(activity, second, R.id.llWebView, false, RFragmentManager.RFRAGMENT_DISP_STATUS_ADD, second.getArguments()));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, ((ViewGroup) second.getView().findViewById(R.id.llAdView)).getChildCount());
        WebView web = webViewIn((ViewGroup) second.getView().findViewById(R.id.llWebView));
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://web.example/second", null);
        assertNull(Await.nextStarted());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/", null);
        assertEquals("http://elsewhere.example/", Await.nextStarted().getDataString());

        RFragmentWebView third = page("http://web.example/third", null);   // no ad URL
        // ADD_2 adds the third page without a back-stack entry, so one pop below empties the
        // stack.
        RFragmentManager.StartFragment(new RFragmentControl(activity, third, R.id.llWebView, false, RFragmentManager.RFRAGMENT_DISP_STATUS_ADD_2, third.getArguments()));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(third.isAdded());

        // The single pop undoes the ADD of the second page, leaving the first page added and the
        // stack empty.
        RFragmentManager.PopFragment(activity);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(second.isAdded());
        assertTrue(first.isAdded());

        RFragmentWebView p1 = page("http://web.example/p1", "");
        // p1 and p2 are each added with ADD under tags p1 and p2, pushing two entries.
        RFragmentManager.StartFragment(new RFragmentControl(activity, p1, R.id.llWebView, false, RFragmentManager.RFRAGMENT_DISP_STATUS_ADD, p1.getArguments(), "p1"));
        RFragmentWebView p2 = page("http://web.example/p2", "");
        RFragmentControl pushed = new RFragmentControl(activity, p2, R.id.llWebView, false, RFragmentManager.RFRAGMENT_DISP_STATUS_ADD, p2.getArguments(), "p2");
        RFragmentManager.StartFragment(pushed);
        activity.getSupportFragmentManager().executePendingTransactions();
        // After the transition for p2 one entry remains and p1 is still added.
        RFragmentManager.TrancelationFragment(pushed, activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(p1.isAdded());
    }

    /**
     * Builds a page whose arguments hold the page URL and ad URL; a null ad URL is stored as null.
     */
    private static RFragmentWebView page(String url, String adUrl) {
        RFragmentWebView page = RFragmentWebView.newInstance();
        Bundle args = new Bundle();
        args.putString(RFragmentWebView.INTENT_EXTRA_WEBVIEW_URL, url);
        args.putString(RFragmentWebView.INTENT_EXTRA_WEBVIEW_AD_URL, adUrl);
        page.setArguments(args);
        return page;
    }

    /** An app's splash with the camouflage check on, at the office. */
    public static class OfficeSplash extends RBaseSplashActivity {
        /**
         * StartNextActivity does nothing, so this splash never moves on by itself.
         */
        @Override public int GetSplashImageResorceID() { return R.drawable.r_pass_btn_blank; }
        @Override public boolean IsCamouflageCheckFlag() { return true; }
        @Override public boolean IsOfficeGpsFlag() { return true; }
        @Override public void StartNextActivity() { }
    }

    @Test
    public void camouflageCheckOfTheSplashHidesTheAdViews() {
        // A fresh activity starts with the camouflage flag off.
        assertFalse(new RLibPreferences(activity).GetCamouflageFlag());
        // With the camouflage and office checks on, creating the splash is enough to set the flag
        // in preferences.
        OfficeSplash splash = Robolectric.buildActivity(OfficeSplash.class).create().get();
        assertTrue(new RLibPreferences(splash).GetCamouflageFlag());
        LinearLayout layout = new LinearLayout(splash);
        new RIgnisAdNetworkView3(splash).DispAdNetwork(splash, layout, "http://ad.example/three");
        // A banner built afterwards hides its layout with INVISIBLE.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        // There is no tearDown in this class, so the splash's timer is stopped here.
        splash.StopTimer();
    }

    @Test
    public void adstirLoadsItsHtmlWithAKeptUidAndLeavesABadRefreshTokenOff() {
        // Media id and spot 3 both show up in the HTML it loads.
        AdstirWebView ad = new AdstirWebView(activity, "MEDIA-1", 3);
        // Becoming visible makes the view load its generated HTML through loadDataWithBaseURL.
        ad.onWindowVisibilityChanged(View.VISIBLE);
        WebView web = (WebView) ad.getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        String uid = AdstirWebView.getUIID(activity);
        assertTrue(html.contains("app_id:\"MEDIA-1\"") && html.contains("ad_spot:3") && html.contains("uid:\"" + uid + "\""));
        // The uid is written to ADSTIR_UIID in the files dir, so a second read returns the same
        // value.
        assertTrue(new File(activity.getFilesDir(), "ADSTIR_UIID").exists());
        assertEquals(uid, AdstirWebView.getUIID(activity));

        // Clicks inside the ad are taken over and sent to the browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://adstir.example/click"));
        assertEquals("http://adstir.example/click", Await.nextStarted().getDataString());

        // A token that does not match leaves the refresh interval at 0.
        ad.setRefreshInterval("not-the-token", 120);
        assertEquals(0, ad.getRefreshInterval());
        // Going to GONE blanks the WebView with about:blank.
        ad.onWindowVisibilityChanged(View.GONE);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
            }
}
