/*
 * Static helpers that fill a LinearLayout with an ad view chosen by a kind code, after first
 * checking the device's network connection. DispAdNetwork hides the layout when offline, clears
 * any earlier children, then hands off to one Disp method per kind. The web and app-banner kinds
 * each build an RWebView without scrollbars, add it to the layout and load the given URL; they
 * differ only in the WebViewClient attached. The Is checks report whether a kind could be shown:
 * AdMob needs a non-empty publisher ID in the manifest meta-data, and the web kinds need a
 * non-empty URL.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RView.RWebView;

public class RIgnisAdNetworkView {

	// AdNetworkの種類
	public static final int ADNETWORK_KIND_ADMOB = 0;
	public static final int ADNETWORK_KIND_WEBVIEW = 1;
	public static final int ADNETWORK_KIND_IGNS_APPBANNER = 2;
	

	/**
	* ネットワークに接続できればAdNetworkを表示します
	* @param Activity csActivity アプリを生成する際に呼び出さなければならない
	* @param LinearLayout llAdView AdNetworkを表示するViewを渡す
	* @param int nAdNetworkKind 各ネットワークの種類を設定する 0 => Admob 1=> WebView 2=> IgnisAppBanner
	* @param String strWebURL WebView|IgnisAppBannerの場合に設定するURL
	*/
	public static void DispAdNetwork(Activity csActivity, LinearLayout llAdView, int nAdNetworkKind, String strWebURL)
	{
		// オンライン環境を確認
		if(!RDeviceManager.isNetWorkConnected(csActivity)) {
			// オンライン状態でない場合
			llAdView.setVisibility(View.GONE);
			// When offline the layout is only hidden with GONE, so any children from an earlier
			// call stay attached but unseen.
			return;
		}

		// 既に表示されている場合は削除
		if ( llAdView != null && llAdView.getChildCount() > 0 ) {
			llAdView.removeAllViews();
		}

		// Kind values outside 0 to 2 fall to default and hide the layout, which has already been
		// cleared above.
		switch (nAdNetworkKind)
		{
		case ADNETWORK_KIND_ADMOB:
			DispAdmob(csActivity, llAdView);
			break;

		case ADNETWORK_KIND_WEBVIEW:
			DispWebView(csActivity, llAdView, strWebURL);
			break;

		case ADNETWORK_KIND_IGNS_APPBANNER:
			DispAppBanner(csActivity, llAdView, strWebURL);
			break;

		default:
			// AdNetworkは設定されていない
			llAdView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	* 広告が表示可能か確認を行います
	* @param Activity csActivity アプリを生成する際に呼び出さなければならない
	* @param int nAdNetworkKind AdNetworkの種類を選択する 0=>Admob 1=>WebView 2=>IgnisAppBanner
	* @param String strWebURL WebView|IgnisAppBannerの場合のURLを指定する
	* @return bool true=>可能 false=>不可能
	*/
	private static boolean IsAdNetworkCheck(Activity csActivity, int nAdNetworkKind, String strWebURL) {
		boolean bDisp = false;
		
		// Kinds 1 and 2 share the same URL check, and any other kind returns false.
		switch (nAdNetworkKind)
		{
		// Admob
		case ADNETWORK_KIND_ADMOB:
			bDisp = IsAdmob(csActivity);
			break;

		// WebView
		case ADNETWORK_KIND_WEBVIEW:
			bDisp = IsWebView(strWebURL);
			break;

		case ADNETWORK_KIND_IGNS_APPBANNER:
			bDisp = IsWebView(strWebURL);
			break;
		}

		return bDisp;
	}


	/**
	* Admobの表示が可能かチェックします
	* @param Activity csActivity リソース取得に使用します
	* @return bool true=>可能 false=>不可能
	*/
	private static boolean IsAdmob(Activity csActivity) {
		boolean bRt = true;

		try
		{
			// ビルドが付属するメタデータを取得するために広告元のPublisherIDを取得します
			// これで取得可能かチェックを行います
			ApplicationInfo appliInfo = csActivity.getPackageManager().getApplicationInfo(csActivity.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or a missing key ends in the NullPointerException caught
			// below, so both return false, as does an empty ID string.
			String strID = appliInfo.metaData.getString("ADMOB_PUBLISHER_ID");

			if ( strID.length() > 0 ) {
				// 文字列が存在しているため問題ないと判断します
				bRt = true;
			}
			else{
				// 可能な状態ではない事を返します
				bRt = false;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// 見つからなかったため表示しません
			bRt = false;
		}
		catch (NullPointerException e)
		{
			// 取得できなかったため表示しません
			bRt = false;	
		}
		
		return bRt;
	}

	/**
	* WebViewの表示が可能かをチェックします
	* @param String strURL WebViewとして起動するURLを指定します
	* @return bool true=>可能 false=>不可能
	*/
	private static boolean IsWebView(String strURL) {
		boolean bRt = false;
		
		// strURL must not be null, because length() is called on it directly and nothing catches
		// the exception; an empty string returns false.
		if ( strURL.length() > 0 ) {
			// URLが空ではないため問題ないと判断します
			bRt = true;
		}
		
		return bRt;
	}

	private static void DispAdmob(Activity csActivity, LinearLayout llAdView){
		// 現在はサポート外です
	}

	private static void DispWebView(Activity csActivity, LinearLayout llAdView, String strWebURL){
		RWebView rwvAdNetwork = new RWebView(csActivity, RWebView.R_WEBVIEW_PROGRESS_STYLE_NONE);
		rwvAdNetwork.SetVerticalScrollBar(View.GONE);
		rwvAdNetwork.SetHorizontalScrollbar(View.GONE);
		llAdView.addView(rwvAdNetwork.getView());
		rwvAdNetwork.getWebView().loadUrl(strWebURL);
		// The client is attached after loadUrl and gets both the WebView and the Activity.
		rwvAdNetwork.getWebView().setWebViewClient(new RIgnisAdWebViewClient(rwvAdNetwork.getWebView(), csActivity));
	}

	private static void DispAppBanner(Activity csActivity, LinearLayout llAdView, String strWebURL){
		RWebView rwvAdNetwork = new RWebView(csActivity, RWebView.R_WEBVIEW_PROGRESS_STYLE_NONE);
		rwvAdNetwork.SetVerticalScrollBar(View.GONE);
		rwvAdNetwork.SetHorizontalScrollbar(View.GONE);
		llAdView.addView(rwvAdNetwork.getView());
		rwvAdNetwork.getWebView().loadUrl(strWebURL);
		// Same steps as DispWebView, except that RIgnisAdWebViewClient2 handles this view's page
		// events.
		rwvAdNetwork.getWebView().setWebViewClient(new RIgnisAdWebViewClient2(rwvAdNetwork.getWebView(), csActivity));
	}
}
