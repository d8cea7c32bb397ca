/*
 * Keeps one app-banner WebView across calls, so a screen can show it, hide it and show it again
 * without rebuilding it. DispAdNetwork hides the layout if the device is offline or
 * GetCamouflageFlag returns true; otherwise it builds and loads the RWebView on the first call. On
 * later calls with the view still attached, it only resumes timers, and reloads only when asked or
 * after a connection error. The inner client shares the outer mbError flag and sends pages reached
 * after a tap to the external browser. onDestroy detaches and releases the view.
 */
package fenlelin.RLib.RIgnis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RUtils.RLibPreferences;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RView.RWebView;
import fenlelin.RLib.RView.RWebViewClients.RWebViewClient;

public class RIgnisAdNetworkView3 {

	// WEBのView
	private RWebView mcsRWebView = null;
	/**
	 * Applied only when the view is first built, so set it before the first DispAdNetwork call.
	 */
	private boolean mbTrans = false;
	/**
	 * Set by the inner client on host-lookup or connect errors, and cleared when the next
	 * DispAdNetwork call reloads.
	 */
	private boolean mbError = false;
	/**
	 * When true, offline or camouflage makes the layout INVISIBLE, which keeps its space; when
	 * false, the layout is left as it is.
	 */
	private boolean mbNoNetworkGone = true;

	/**
	* コンストラクタ
	* @param Activity csActivity 呼び出し元のActivity
	*/
	public RIgnisAdNetworkView3(Activity csActivity) {
	
	}
	
	public void SetNoNetworkGone(boolean bNoNetworkGone){
		mbNoNetworkGone = bNoNetworkGone;
	}
	
	public void SetTrans(boolean bTrans){
		mbTrans = bTrans;
	}
	
	/**
	 * Returns null until DispAdNetwork has built the view.
	 */
	public WebView getWebView(){
		return (mcsRWebView != null) ? mcsRWebView.getWebView() : null;
	}
	
	/**
	* ネットワークの利用可能・不能が確認できる場合、IgnisAppBannerを表示します
	* View.setVisibilityによる操作も可能です
	* @param Activity csActivity アプリを生成する際に呼び出さなければならない
	* @param LinearLayout llAdView AdNetworkを表示するViewを渡す
	* @param String strWebURL WebView|IgnisAppBannerの場合に設定するURLを設定する
	*/
	public void DispAdNetwork(Activity csActivity, LinearLayout llAdView, String strWebURL)
	{
		// Same as the four-argument form but without forcing a reload.
		DispAdNetwork(csActivity, llAdView, strWebURL, false);
	}
	
	/**
	* ネットワークの利用可能・不能が確認できる場合、WebViewを表示します
	* View.setVisibilityによる操作も可能です
	* @param Activity csActivity アプリを生成する際に呼び出さなければならない
	* @param LinearLayout llAdView AdNetworkを表示するViewを渡す
	* @param String strWebURL WebView|IgnisAppBannerの場合に設定するURLを設定する
	* @param boolean bRefleash タブからもどってきた時などのメソットから判断ができない場合に再読み込みをさせる
	*/
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void DispAdNetwork(Activity csActivity, LinearLayout llAdView, String strWebURL, boolean bRefleash)
	{
		// オンライン環境とカモフラージュFlagを確認
		if(!RDeviceManager.isNetWorkConnected(csActivity) || new RLibPreferences(csActivity).GetCamouflageFlag() ) {		
			// オンライン状態でない場合
			if( mbNoNetworkGone ){
				llAdView.setVisibility(View.INVISIBLE);
			}		
			return;
		}
		
		// 既に表示されているかを確認します
		llAdView.setVisibility(View.VISIBLE);
		// Reuse needs both a built view and children in the layout; if the layout was emptied, for
		// example by onDestroy, a fresh view is built instead.
		if ( mcsRWebView != null && llAdView.getChildCount() != 0 ) {
			// 存在しているため新しく生成せず再編集可能な状態へと動かします
			mcsRWebView.getWebView().resumeTimers();
			llAdView.invalidate();
			mcsRWebView.getWebView().invalidate();
			
			// Example: the first load fails with ERROR_HOST_LOOKUP and mbError becomes true; the
			// next call finds it set, clears it and reloads. With no error and no bRefleash, the
			// current page is kept.
			if(mbError || bRefleash){
				mbError = false;
				mcsRWebView.getWebView().reload();
			}
			
		}else{
			mcsRWebView = new RWebView(csActivity, RWebView.R_WEBVIEW_PROGRESS_STYLE_NONE);
			mcsRWebView.SetVerticalScrollBar(View.GONE);
			mcsRWebView.SetHorizontalScrollbar(View.GONE);
			
			if( mbTrans ){
				mcsRWebView.getWebView().setBackgroundColor(Color.argb(0,0,0,0));
				// setLayerType exists only from API 11, so software layering is set only on those
				// versions and only when transparency was requested.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
					mcsRWebView.getWebView().setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); 
				}
			}
			
			mcsRWebView.getWebView().loadUrl(strWebURL);
			mcsRWebView.getWebView().setWebViewClient(new RIgnisAdWebViewClient3(mcsRWebView.getWebView(), csActivity));

			llAdView.addView(mcsRWebView.getView());
		}
	}
	
	/**
	 * The field is not cleared here, but the layout is emptied, so a later DispAdNetwork takes the
	 * build branch and creates a new view.
	 */
	public void onDestroy(LinearLayout llAdView){
		
		if( mcsRWebView != null ){
			// 表示されている場合は削除
			if ( llAdView != null && llAdView.getChildCount() > 0 ) {
				llAdView.removeAllViews();
			}

			mcsRWebView.Release();
		}		
	}

	/**
	* IgnisAppAdNetworkのwebview用のためのクライアントクラス
	* タッチ後のページ遷移は外部ブラウザで開きます
	*/
	private class RIgnisAdWebViewClient3 extends RWebViewClient {

		private Activity mcsActivity = null;

		/**
		* コンストラクター
		* @param WebView wvView タッチを監視するWebView
		* @param Activity activity 外部ブラウザ起動に使用するActivity
		*/
		public RIgnisAdWebViewClient3(WebView wvView, final Activity activity){
			mcsActivity = activity;
			// ACTION_UP marks a finished tap; returning false leaves the WebView's own touch
			// handling in place.
			wvView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            mbTouch = true;
                    	break;
                    }
                    return false;
				}
			});
		}
		
		// タッチされたかどうか
		private boolean mbTouch = false;
		
		/**
		* タッチ後の遷移であれば外部ブラウザで開きます
		* @param WebView view urlのロード要求を行っているwebviewを取得します
		* @param String url 現在読み込もうとしているurlを取得できます
		* @return boolean 外部ブラウザで開いた場合はtrue、それ以外はfalse
		*/
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bRet = false;
			// Only the first navigation after a tap leaves the WebView, because the flag is then
			// cleared; loads without a tap return false and stay inside the WebView.
			if( mbTouch ){
				view.stopLoading();
				mbTouch = false;
				ROtherIntent.ExecIntentBrowser(mcsActivity, ChangeURL(url));
				bRet = true;
			}
			return bRet;
		}
		
		// app:// と jump:// を http:// に置き換えます
		private String ChangeURL(String strURL){
			String url = strURL;
			if(url.startsWith("app://")){
				url = url.replace("app://", "http://");
			}else if(url.startsWith("jump://")){
				url = url.replace("jump://", "http://");
			}
			return url;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView wv, String url) {
			super.onLoadResource(wv, url);
		}

		/**
		* ページ読み込み完了時に呼び出される
		* @param WebView view : ロード完了の同期をとったwebviewを取得します
		* @param String url : 読み込み完了を行ったurlを取得します
		* @return void
		*/
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
			// 接続できなかった場合は次回表示時に再読み込みします
			if( errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT ){
				mbError = true;
			}
		}
	}
}
