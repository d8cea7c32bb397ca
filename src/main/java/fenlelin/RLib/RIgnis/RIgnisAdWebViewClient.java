/*
 * Passes a WebView's link navigation to ROtherIntent.ExecIntentBrowser only after the user has
 * tapped it. The constructor's touch listener sets a flag on each finger lift, and
 * shouldOverrideUrlLoading uses up that flag for one navigation.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RView.RWebViewClients.RWebViewClient;

/**
* IgnisAppAdNetworkのwebview用のためのクライアントクラス
* タッチ後のページ遷移は外部ブラウザで開きます
*/
public class RIgnisAdWebViewClient extends RWebViewClient {

	private Activity mcsActivity = null;

	// タッチされたかどうか
	private boolean mbTouch = false;

	/**
	* コンストラクター
	* @param WebView wvView タッチを監視するWebView
	* @param Activity activity 外部ブラウザ起動に使用するActivity
	*/
	public RIgnisAdWebViewClient(WebView wvView, final Activity activity){
		mcsActivity = activity;
		wvView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mbTouch = true;
				}
				// Returning false leaves the touch to the WebView, so taps still reach the page.
				return false;
			}
		});
	}

	/**
	* タッチ後の遷移であれば外部ブラウザで開きます
	* @return boolean 外部ブラウザで開いた場合はtrue、それ以外はfalse
	*/
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if( !mbTouch ){
			return false;
		}
		view.stopLoading();
		// Clearing the flag limits each tap to one passed-on URL; later loads without a new tap
		// stay in the WebView.
		mbTouch = false;
		// app:// と jump:// を http:// に置き換えます
		ROtherIntent.ExecIntentBrowser(mcsActivity, url.replaceFirst("^(app|jump)://", "http://"));
		return true;
	}
}
