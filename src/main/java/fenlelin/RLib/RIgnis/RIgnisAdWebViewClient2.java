/*
 * Subclass of RIgnisAdWebViewClient that adds nothing, so it behaves exactly like its parent.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.webkit.WebView;

/**
* IgnisAppBanner用のクライアントクラス（RIgnisAdWebViewClientと同じ動作）
*/
public class RIgnisAdWebViewClient2 extends RIgnisAdWebViewClient {

	public RIgnisAdWebViewClient2(WebView wvView, Activity activity){
		super(wvView, activity);
	}
}
