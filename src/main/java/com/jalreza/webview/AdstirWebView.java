/*
 * Shows an ad in a layout by loading a generated HTML page into an embedded WebView, and reloads
 * it on a timer while the window is visible. A constructor or layout attributes supply the base
 * URL, media id and spot, and init builds the WebView and installs the shared chrome and view
 * clients. Window visibility changes drive start and stop. Start loads the page if a network is
 * connected and creates a one-thread scheduler that posts start back to the handler thread every
 * refresh interval. Stop blanks the page and shuts the scheduler down. The interval is nonzero
 * only when setRefreshInterval gets a token matching one hashed from the media id, and popups the
 * page opens go into a second WebView added to the layout.
 */
package com.jalreza.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdstirWebView extends LinearLayout {
	private static final String INSTALLATION = "ADSTIR_UIID";
	/**
	 * Cached for the process after the first successful getUIID call; it stays null while reading
	 * or writing the id file fails, so later calls try again.
	 */
	private static String sID = null;
	/**
	 * Intervals are in seconds; 0 turns refreshing off, and setRefreshInterval raises anything
	 * between 0 and 60 to 60.
	 */
	private static long NO_INTERVAL = 0L;
	private static long MIN_INTERVAL = 60L;
	private static long DEFAULT_INTERVAL = 60L;
	
	/**
	 * These tag strings are used only as raw material for the keys built in verifyRefreshToken.
	 */
	private static final String adstirTag = "adstir";
	private static final String webviewTag = "webview";
	private static final String bypassTag = "bypass";
	private static final String adpapriTag = "adpapri";
	private static final String motionbeatTag = "motionbeat";
	private static final String spireTag = "spire";
	private static final String unitedTag = "united";
	private static final String yodobashiTag = "yodobashi";
	private static final String biccameraTag = "biccamera";

	private String baseUrl;
	private String mediaId;
	private String spotNo;
	private String origin;
	private String uid;
	private Context context;
	private WebView wv;
	
	/**
	 * Created in init on the constructing thread; timer ticks, popup cleanup and finalize post to
	 * it so WebView calls run on that thread.
	 */
	private Handler handler;
	private ScheduledExecutorService schedulerRote;
	/**
	 * Starts at -1, which matches no View visibility constant, so the first visibility callback
	 * always acts.
	 */
	private int beforeVisibility = -1;
	private long refreshInterval = NO_INTERVAL;
	
	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, final Message resultMsg) {
			boolean result = false;
			try {
				// Only a WebViewTransport can receive the new view; for any other message false
				// tells the WebView that no window was created.
				if (resultMsg.obj != null && resultMsg.obj instanceof WebView.WebViewTransport) {
					// Only one popup view is kept: the previous one is removed and destroyed on
					// the handler thread, and its field is then replaced.
					final WebView finalIframeView = iframeView;
					if(finalIframeView != null){
						handler.post(new Runnable(){
							public void run(){
								try {
									synchronized (finalIframeView) {
										removeView(finalIframeView);
										finalIframeView.stopLoading();
										finalIframeView.setWebChromeClient(null);
										finalIframeView.setWebViewClient(null);
										finalIframeView.destroy();
									}
								}catch(Throwable ex){
									Log.e("", ex);
								}
							}
						});
					}

					// The popup shares both clients, so its links also leave the app and a popup
					// it opens replaces it.
					iframeView = new WebView(context);
					iframeView.setWebViewClient(mWebViewClient);
					iframeView.setWebChromeClient(mWebChromeClient);
					iframeView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					addView(iframeView);
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(iframeView);

					// Sending the message hands the transport back to the WebView, which then
					// loads the requested page into iframeView.
					resultMsg.sendToTarget();
					result = true;
				}
			} catch (Throwable ex) {
				Log.e("", ex);
			}
			return result;
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			try {
				// Every navigation in wv or iframeView is sent to an external ACTION_VIEW
				// activity; if starting it throws, false lets the WebView load the URL itself.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				AdstirWebView.this.context.startActivity(intent);
				result = true;
			} catch (Throwable ex) {
				Log.e("", ex);
			}
			return result;
		}
	};
	private WebView iframeView;

	public AdstirWebView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init(context, attributeset);
	}

	public AdstirWebView(Context context, String id, int area) {
		super(context);
		init(context, "http://" + context.getPackageName() +"/" , id, Integer.toString(area));
	}
	
	public AdstirWebView(Context context, String id, int area, String referer) {
		super(context);
		init(context, referer, id, Integer.toString(area));
	}
	
	private void init(Context context, AttributeSet attributeset) {
		String id = null;
		String area = null;
		String referer = null;
		String refreshToken = null;
		String refreshInterval = null;
		// Attributes are read with a null namespace, so layout XML must give them without a
		// prefix.
		if(attributeset != null) {
			id = attributeset.getAttributeValue(null, "media");
			area = attributeset.getAttributeValue(null, "spot");
			referer = attributeset.getAttributeValue(null, "referer");
			refreshToken = attributeset.getAttributeValue(null, "refresh_token");
			refreshInterval = attributeset.getAttributeValue(null, "refresh_interval");
		}
		if(referer == null) referer =  "http://" + context.getPackageName() +"/";
		// Must run before the token check, because verifyRefreshToken reads the mediaId that this
		// call sets.
		init(context, referer, id, area);
		
		if(refreshToken != null){
			// A token with no refresh_interval uses 60 seconds; a non-numeric interval throws
			// NumberFormatException out of the constructor.
			if(refreshInterval == null) refreshInterval = Long.toString(DEFAULT_INTERVAL);
			long interval = Long.parseLong(refreshInterval);
			setRefreshInterval(refreshToken, interval);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context, String referer, String id, String area) {
		handler = new Handler();
		baseUrl = referer;
		mediaId = id;
		spotNo = area;
		this.context = context;
		origin = context.getPackageName();
		uid = AdstirWebView.getUIID(context);

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(getResources().getColor(android.R.color.transparent));

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		
		wv = new WebView(context);
		// Switch to software rendering through reflection; ignored where setLayerType is unavailable.
		try{
		    Object view_LAYER_TYPE_SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE").get(null);
		    WebView.class.getMethod("setLayerType", int.class, Paint.class).invoke(wv, view_LAYER_TYPE_SOFTWARE, null);
		}catch(Exception ex){
		}
		// JavaScript is required because the page only defines variables and loads a script;
		// multiple-window support is what makes the WebView call onCreateWindow.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportMultipleWindows(true);
		wv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setPluginsEnabled(true);
		wv.setWebViewClient(mWebViewClient);
		wv.setWebChromeClient(mWebChromeClient);

		addView(wv);
	}

	/**
	 * Values go unescaped into a script literal. spotNo is written without quotes, so it must be a
	 * number, e.g. spot 3 gives ad_spot:3. uid is left out when null, and interval only appears
	 * above zero, e.g. 60 gives interval:60.
	 */
	private static String createHTML(String mediaId, String spotNo,
			String origin, String uid, long refreshInterval) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE HTML>\n");
		html.append("<html lang='ja'>");
		html.append("<head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Adstir RTB</title><style type='text/css'>");
		html.append("html, body, body *{ margin:0;\npadding:0;");
		html.append("}body{ text-align: center;}");
		html.append("</style></head>\n");
		html.append("<body>");
		html.append("<script type=\"text/javascript\">");
		html.append("var adstir_vars = {");
		html.append("ver:\"3.0\",");
		html.append("platform:\"webview\",");
		html.append("origin:\"").append(origin).append("\",");
		if (uid != null)
			html.append("uid:\"").append(uid).append("\",");
		html.append("app_id:\"").append(mediaId).append("\",");
		html.append("ad_spot:").append(spotNo).append(",");
		if (refreshInterval > NO_INTERVAL) {
			html.append("interval:").append(refreshInterval).append(",");
		}
		html.append("};");
		html.append("</script>");
		html.append("<script type=\"text/javascript\" src=\"http://js.ad-stir.com/js/adstir.js?20120726\"></script>");
		html.append("</body>\n");
		html.append("</html>");
		return html.toString();
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		try{
			// Only changes act: VISIBLE starts, INVISIBLE or GONE stops, and a repeated value is
			// ignored.
			if(beforeVisibility != visibility){
				switch(visibility){
				case View.VISIBLE:
					start();
					break;
				case View.INVISIBLE:
				case View.GONE:
					stop();
					break;
				}
			}
			beforeVisibility = visibility;
		}catch(Throwable ex){
			Log.e("", ex);
		}
	}
	
	public void start(){
		if(wv != null){
			// With no active connection the page is not reloaded, but the timer is still set up,
			// so a later tick tries again.
			ConnectivityManager connManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(isConnected(connManager)) {
				String html = createHTML(mediaId, spotNo, origin, uid, refreshInterval);
				wv.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF8", "");
			}
		}
		
		// Ticks call start again but find schedulerRote non-null, so no second scheduler is made.
		// With 60 seconds, the first tick comes 60 s after start and each later one 60 s after the
		// previous tick.
		if(schedulerRote == null && getRefreshInterval() > NO_INTERVAL){
			schedulerRote = Executors.newScheduledThreadPool(1);
			schedulerRote.scheduleWithFixedDelay(
				new Runnable(){
					@Override
					public void run() {
						handler.post(new Runnable(){
							public void run(){
								start();
							}
						});
					}
					
				}, getRefreshInterval(), getRefreshInterval(), TimeUnit.SECONDS);
		}
	}
	
	public void stop(){
		if(wv != null){
			wv.loadUrl("about:blank");
		}
		// Clearing the field lets the next start build a new scheduler, since a shut-down executor
		// cannot be reused.
		if(schedulerRote != null && schedulerRote.isShutdown() == false){
			schedulerRote.shutdown();
			schedulerRote = null;
		}
	}
	
	/**
	 * Returns false when there is no service or no active network; an exception during the lookup
	 * counts as connected, so a load is still attempted.
	 */
	private boolean isConnected(ConnectivityManager connManager){
		if(connManager == null) return false;
		try{
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			if(activeNetwork != null) {
				return activeNetwork.isConnected();
			}
			return false;
		}catch(Exception ex){
			Log.e("", ex);
			return true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Both views are destroyed on the handler thread, and the latch holds finalize until that
		// posted task has run.
		final CountDownLatch count = new CountDownLatch(1);
		try{
			handler.post(new Runnable(){
				public void run(){
					try{
						if(wv != null){
							synchronized(wv){
								if(wv != null){
									wv.stopLoading();
									wv.setWebChromeClient(null);
									wv.setWebViewClient(null);
									wv.destroy();
									wv = null;
								}
							}
						}
					}catch(Throwable ex){ }
					try{
						if(iframeView != null){
							synchronized(iframeView){
								if(iframeView != null){
									iframeView.stopLoading();
									iframeView.setWebChromeClient(null);
									iframeView.setWebViewClient(null);
									iframeView.destroy();
									iframeView = null;
								}
							}
						}
					}catch(Throwable ex){ }
					count.countDown();
				}
			});
			count.await();
		}catch(Throwable ex){
			Log.e("", ex);
		}
		super.finalize();
	}
	
	/**
	 * Reads the id from a file in the app's files directory, or on first use writes a random UUID
	 * there, so the value persists across launches.
	 */
	public synchronized static final String getUIID(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					sID = UUID.randomUUID().toString();
					out.write(sID.getBytes());
					out.close();
				}else{
					RandomAccessFile f = new RandomAccessFile(installation, "r");
	                // The whole file is read and decoded with the default charset, the same one
	                // used to write it.
	                byte[] bytes = new byte[(int)f.length()];
	                f.readFully(bytes);
	                f.close();
	                sID = new String(bytes);
				}
			}catch (Exception ex) {
				sID = null;
			}
		}
		return sID;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}
	
	public void setRefreshInterval(String refreshToken, long interval) {
		// Clamps the request: 120 stays 120, 30 becomes 60, and 0 or -5 becomes 0; the token check
		// can still turn the result into 0.
		if(MIN_INTERVAL <= interval) {
		} else if(NO_INTERVAL < interval) {
			interval = MIN_INTERVAL;
		} else {
			interval = NO_INTERVAL;
		}
		refreshInterval = verifyRefreshToken(refreshToken, mediaId, interval);
		Log.d("Set RefreshInterval = " + refreshInterval);
	}
	
	// Returns the interval only when the token matches the key derived for this media id.
	private static long verifyRefreshToken(String refreshToken, String mediaId, long interval) {
		String key1 = adstirTag.replace('t', 'p') + motionbeatTag + bypassTag.replace('s', 'p') + spireTag;
		String key2 = unitedTag.replace('i', 'b') + yodobashiTag + biccameraTag.replace('a', 'e');
		
		// Both tags have the same length, so each index pairs one character from each; key1 maps
		// the first tag's character to the second's, and key2 maps them the other way.
		for(int i = 0; i < adpapriTag.length(); i++) {
			char c1 = adpapriTag.charAt(i);
			char c2 = webviewTag.charAt(i);
			key1 = key1.replace(c1, c2);
			key2 = key2.replace(c2, c1);
		}
		
		// The expected value is the hex MD5 of the hex MD5 of key1 + mediaId + key2. The token is
		// hashed once before comparing, so a valid token is the single hex MD5 of that string; a
		// mismatch sets the interval to 0.
		String verifyToken = md5Hex(md5Hex(key1 + mediaId + key2));
		if(!md5Hex(refreshToken).equals(verifyToken)) interval = NO_INTERVAL;
		return interval;
	}

	/**
	 * Returns 32 lowercase hex digits, two per digest byte, or null if MD5 is unavailable.
	 */
	private static String md5Hex(String value) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		md5.update(value.getBytes());
		byte[] digestArray = md5.digest();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digestArray.length; i++){
			int value2 = digestArray[i];
			// Java bytes are signed, so negatives move into 0..255: -1 becomes 255 and prints ff.
			// Values under 16 get a leading 0, so 10 prints 0a.
			if (value2 < 0) value2 += 256;
			if (value2 < 16) sb.append("0");
			sb.append(Integer.toString(value2, 16));
		}
		String digest = sb.toString();
		return digest;
	}
}
