package fenlelin.RLib.RActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fenlelin.RLib.R;
import fenlelin.RLib.RNotification.RNotification;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RView.RWebView;

/**
 * お知らせアクティビティクラス
 *
 */
public class RNotificationNewsActivity extends FragmentActivity {
	/**
	 * onCreate
	 */
	protected void onCreate(Bundle cssBundle){
        super.onCreate(cssBundle);

        //UIの設定
		setContentView(R.layout.r_activity_notification_news);

		//ステータスバー上にお知らせ通知を消す
		RNotification csRNotification	= new RNotification();
		// Removes the status-bar notification with id id_notification_disp_news, so opening this
		// page clears it.
		csRNotification.CancelNotification(this, R.id.id_notification_disp_news);

		//URL取り出し
		Intent csIntent	= this.getIntent();
		String strURL	= csIntent.getStringExtra("extra_key_news_url");

		//インテントからWebViewの作成
		RWebView csView	= new RWebView(this, RWebView.R_WEBVIEW_PROGRESS_STYLE_BIG);
		csView.getWebView().loadUrl(strURL);

		csView.getWebView().setWebViewClient(
				new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(
							WebView clcWebView, String clstrUrl) {
						// Returning false lets the WebView load the link itself; only market links
						// return true, so the WebView does not load them.
						boolean clbRet	= false;
						if (clstrUrl.startsWith("market://")) {
							//	マーケットの場合
							clbRet	= true;
							//	ブラウザから起動の為レスペクティブクラスに依頼。
							ROtherIntent.ExecIntentBrowser(getApplicationContext(), clstrUrl);
							// マーケットを開いたらお知らせを閉じる
							RNotificationNewsActivity.this.finish();
						}
						return(clbRet);
					}
				}
			);

		//XMLのLayoutの「llWebView」に上記WebViewをAdd
		((LinearLayout)findViewById(R.id.llWebView)).addView(csView.getView());
	}
}
