/*
 * Fragment that shows one URL, read from its arguments, in an RWebView, and either fills an ad
 * area or hides it. The transition mode and the progress style are read only in onCreateView, so
 * they must be set before the view is built. In browser mode, the nested WebViewClient keeps the
 * web view on the start URL and hands every other URL to the system browser. onDestroy clears the
 * web view's history and cache and destroys it, then releases the ad view.
 */
package fenlelin.RLib.RFragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fenlelin.RLib.R;
import fenlelin.RLib.RIgnis.RIgnisAdNetworkView2;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RView.RWebView;

public class RFragmentWebView extends Fragment 
{

	/**
	 * Stays null unless onCreateView finds a non-empty URL, which is why onDestroy checks it for
	 * null.
	 */
	private RWebView m_rwvWebView = null;
	private View mSelfView = null;
	
	//内部起動かブラウザ起動か
	private int mnTrancelationMode = R_TRANCELATION_MODE_IN_APP;
	
	//プログレスバーの表示スタイル
	private int mnProgressStyle = 2;
	/**インアプリでWebView起動
	 */
	public static final int R_TRANCELATION_MODE_IN_APP = 0;
	
	/**表示URL
	 */
	private String mstrURL = "";
	
	/*このFragmentのアクティビティ*/
	public Activity mcsActivity = null;
	
	/*このFragmentのFragmentActivity*/
	public FragmentActivity mcsFragmentActivity = null;
	
	/**このFragment自身
	 */
	public Fragment mcsFragment = null;
	
	/*広告View*/
	private RIgnisAdNetworkView2 mcsAdView = null;
	
	/**標準ブラウザ起動
	 */
	public static final int R_TRANCELATION_MODE_BROWZER = 1;
	
	/**表示URLを引数にして WebViewを描画するActivityに指定する
	 */
	public static final String INTENT_EXTRA_WEBVIEW_URL = "intent_extra_webview_url";
	
	/**広告URL
	 */
	public static final String INTENT_EXTRA_WEBVIEW_AD_URL = "intent_extra_webview_ad_url";
	
	/**WebViewの起動モード
	 * @param nMode
	 */
	public void setWebViewTrancelationMode(int nMode)
	{
		// Only onCreateView reads this value, so changing it after the view exists has no effect.
		mnTrancelationMode = nMode;
	}
	
	
	public void setWebViewProgressStyle(int nStyle)
	{
		// The style is passed to the RWebView constructor in onCreateView and is not read anywhere
		// else.
		mnProgressStyle = nStyle;
	}

	public static RFragmentWebView newInstance()
	{
		// The new fragment has no arguments yet. The caller must set a bundle holding the URL
		// before the fragment is shown, because onCreateView calls getArguments() without a null
		// check.
		RFragmentWebView rFramentWeb = new RFragmentWebView();
    	return rFramentWeb;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		mSelfView = inflater.inflate(R.layout.r_fragment_webview, container, false);
		
		// For a support Fragment, getActivity returns a FragmentActivity, so both fields hold the
		// same object. RWebViewClient later uses mcsActivity to launch the browser.
		mcsActivity = getActivity();
		mcsFragmentActivity = getActivity();
		mcsFragment = this;
		//Arguments取得
		mstrURL = getArguments().getString(INTENT_EXTRA_WEBVIEW_URL, "");	
		// A missing key falls back to an empty string, which the length checks below treat as not
		// given.
		String strAdURL = getArguments().getString(INTENT_EXTRA_WEBVIEW_AD_URL, "");		
		// With no URL, no web view is created and the web view container stays empty.
		if(mstrURL.length() > 0)
		{
			m_rwvWebView = new RWebView(mcsActivity, mnProgressStyle);
			m_rwvWebView.SetVerticalScrollBar(View.GONE);
			m_rwvWebView.SetHorizontalScrollbar(View.GONE);
			//ブラウザ起動モードの場合は遷移先を標準ブラウザで開く
			if (mnTrancelationMode == R_TRANCELATION_MODE_BROWZER)
			{
				// Only browser mode installs RWebViewClient. In-app mode leaves the client as
				// RWebView created it.
				m_rwvWebView.getWebView().setWebViewClient(new RWebViewClient());
			}
			LinearLayout llLayout = (LinearLayout) mSelfView.findViewById(R.id.llWebView);
			//レイアウト上にWebViewを乗せる
			llLayout.addView(m_rwvWebView.getView());
			// Loading starts only after the web view has been attached to the layout.
			m_rwvWebView.getWebView().loadUrl(mstrURL);
		}
		
		//アドネットワークデータ取得
		if(strAdURL.length() > 0)
		{
			// A new ad view is created each time the view is built, and onDestroy releases the
			// most recent one.
			mcsAdView = new RIgnisAdNetworkView2();
			LinearLayout llLayout = (LinearLayout) mSelfView.findViewById(R.id.llAdView);
			//アドネットワーク広告を取得
			mcsAdView.DispAdNetwork(mcsActivity, llLayout, RIgnisAdNetworkView2.ADNETWORK_KIND_WEBVIEW, strAdURL);
		}
		else
		{
			LinearLayout llLayout = (LinearLayout) mSelfView.findViewById(R.id.llAdView);
			// Hiding the ad container gives its space to the rest of the layout when no ad URL is
			// given.
			llLayout.setVisibility(View.GONE);
		}
		
		return mSelfView;
	}
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();    	
    	//リソースを開放してあげる
    	if (m_rwvWebView != null)
    	{
    		//WebView履歴を消す
	    	m_rwvWebView.getWebView().clearHistory();
	    	//キャッシュを消す
	    	m_rwvWebView.getWebView().clearCache(true);   	
	    	// destroy comes last, because a WebView cannot be used once it has been destroyed.
	    	m_rwvWebView.getWebView().destroy();
    	}
    	
    	if (mcsAdView != null)
    	{
    		mcsAdView.Release();
    	}
    }
	
	
	/**
	 * This is an inner class, not a static one, so it reads the enclosing fragment's mstrURL and
	 * mcsActivity.
	 */
	public class RWebViewClient extends WebViewClient
    {
		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView wv, String url) 
		{
		}
		
		
		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) 
		{
	    	super.onPageFinished(view, url);
		}
		
		
		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
	    	// Only an exact string match with the start URL counts as internal. Any URL that
	    	// differs by a single character, such as a redirect target, is treated as external.
	    	super.onPageStarted(view, url, favicon);
	    	boolean bIsExternalLink = true;
	    	if (url.equals(mstrURL))
	    	{
	        	bIsExternalLink = false;
	    	}
	    	else
	    	{
	    		bIsExternalLink = true;
	    	}

	    	//初期URL以外への遷移は止めて標準ブラウザで開く
	    	if (bIsExternalLink)
	    	{
        		// Stops the load inside the view and steps back to the previous page, then opens
        		// the URL in the system browser through the fragment's activity.
        		view.stopLoading();
        		view.goBack();
        		ROtherIntent.ExecIntentBrowser(mcsActivity, url);
	    	}
		}
		
		
		/* (非 Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedHttpAuthRequest(android.webkit.WebView, android.webkit.HttpAuthHandler, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) 
		{
			// 認証は行わないので読み込みを止める
			handler.cancel();
		}
    }
	
	
}
