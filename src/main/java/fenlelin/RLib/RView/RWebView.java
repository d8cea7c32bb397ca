/*
 * Builds a WebView inside an inflated layout, choosing the layout by progress style and optionally
 * adding a progress bar and container. The constructor configures settings and cookies and
 * installs a chrome client. That client feeds load progress to the bar, shows the container while
 * loading and hides it 100 ms after completion through mhCircle. For non-big styles it also
 * toggles the activity's indeterminate progress spinner. Callers add getView() to their hierarchy
 * and call Release when finished.
 */
package fenlelin.RLib.RView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fenlelin.RLib.R;
import fenlelin.RLib.RFilePath;
import fenlelin.RLib.RView.RWebViewClients.RWebViewClient;


public class RWebView
{
	/**
	 * These constants select both the layout to inflate and whether the activity spinner is
	 * toggled during loads.
	 */
	public final static int			R_WEBVIEW_PROGRESS_STYLE_NONE		= 0;	// プログレス無し
	public final static int			R_WEBVIEW_PROGRESS_STYLE_BIG		= 1;	// プログレス大
	public final static int			R_WEBVIEW_PROGRESS_STYLE_SMALL		= 2;	// プログレス小
	
	private WebView					mwvWebView		= null;		// webビュー
	private View					mvView			= null;
	private ProgressBar				mpbHorizen		= null;		// プログレスバー
	private RelativeLayout			mrlProgress		= null;
	private Activity				mcsActivity		= null;
	/**
	 * Read by the chrome client on every progress change.
	 */
	private int						mnProgressType	= R_WEBVIEW_PROGRESS_STYLE_BIG;
	/*
	 * インナークラス
	 */
	private class InnerWebView extends WebView
	{
		public InnerWebView(Context context)
		{
			super(context);
		}
	}
	
	/*
	 * コンストラクタ
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")	// setPluginsEnabled()は廃止されました。
	public RWebView(final Activity csActivity, int nProgressType)
	{
		mcsActivity	 = csActivity;
		mnProgressType = nProgressType;
		
		LayoutInflater csinflater = (LayoutInflater)mcsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The three styles each inflate a layout expected to contain wvWeb; the other two views
		// may be absent.
		switch (nProgressType)
		{
		case R_WEBVIEW_PROGRESS_STYLE_NONE:
			{
				// プログレス無し
				mvView = csinflater.inflate(R.layout.r_web_view_pbnone, null);
			}
			break;
		case R_WEBVIEW_PROGRESS_STYLE_BIG:
			{
				// プログレス大
				mvView = csinflater.inflate(R.layout.r_web_view_pbbig, null);
			}
			break;
		case R_WEBVIEW_PROGRESS_STYLE_SMALL:
			{
				// プログレス小
				mvView = csinflater.inflate(R.layout.r_web_view_pbsmall, null);
			}
			break;
		default:
			break;
		}

		//Viewからwebviewを取得
		mwvWebView      = (WebView)mvView.findViewById(R.id.wvWeb);
		// Null when the chosen layout lacks these ids; the chrome client checks for null before
		// touching them.
		mpbHorizen      = (ProgressBar)mvView.findViewById(R.id.pb_horizen);
		mrlProgress     = (RelativeLayout)mvView.findViewById(R.id.rl_progress_bar);

		// WebViewの設定
		WebSettings dataSettings = mwvWebView.getSettings();

		// ScriptEnable
		dataSettings.setJavaScriptEnabled(true);

		// DOMStorage使用可否
		dataSettings.setDomStorageEnabled(true);

		// プラグイン使用可否
		dataSettings.setPluginsEnabled(true);

		// ファイルアクセス可否
		dataSettings.setAllowFileAccess( true );

		// ZoomController表示可否
		dataSettings.setBuiltInZoomControls( false );

		// データベース使用可否
		dataSettings.setDatabaseEnabled(true);

		// JavaScriptが自動でウィンドウを開けるかどうか
		dataSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		//databasePath
		dataSettings.setDatabasePath(
				RFilePath.GetDatabasesFileDirPathInPackage(mcsActivity));

		// クッキーを利用可能とする
		CookieSyncManager.createInstance(mcsActivity);
		// createInstance must run before getInstance, which relies on the manager already
		// existing.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();

		mwvWebView.setWebViewClient(new RWebViewClient());

		// WebChromeClient設定
		mwvWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(final WebView view, final int newProgress)
			{
				// 進捗状態をプログレスバーに設定
				if (mpbHorizen != null)
				{
					// newProgress runs from 0 to 100, matching the bar's default max of 100.
					mpbHorizen.setProgress(newProgress);
				}

				// プログレスが100%の場合はプログレスバーを非表示にする、さもなくば表示する
				if (newProgress == 100)
				{
					if (mrlProgress != null)
					{
						// The thread only posts to mhCircle, so the hide itself runs 100 ms later
						// on the looper that mhCircle was created with, the thread that
						// constructed this object.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								mhCircle.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										mrlProgress.setVisibility(View.GONE);
									}
								}, 100);
							}
						}).start();
					}
					// The big style shows its own bar, so only the other styles drive the
					// activity's indeterminate spinner.
					if (mnProgressType != R_WEBVIEW_PROGRESS_STYLE_BIG)
					{
						// Uses whatever activity mcsActivity holds when the callback fires, so
						// SetActivity affects later loads.
						mcsActivity.setProgressBarIndeterminateVisibility(false);
					}
				}
				else
				{
					if (mrlProgress != null)
					{
						mrlProgress.setVisibility(View.VISIBLE);
					}
					if (mnProgressType != R_WEBVIEW_PROGRESS_STYLE_BIG)
					{
						mcsActivity.setProgressBarIndeterminateVisibility(true);
					}
				}

			}

			/**
			 * データベースの容量を超えた場合、クォータを5Mバイトに設定する
			 * @param currentQuota 現在のクォータ
			 * @param estimatedSize 必要なサイズの見積もり
			 * @param totalUsedQuota 全データベースで使用中のクォータ
			 * @param quotaUpdater 新しいクォータを通知するためのコールバック
			 */
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											 long currentQuota, long estimatedSize,
											 long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
			{
				// Grants 5 * 1024 * 1024 = 5,242,880 bytes whatever the estimated size.
				quotaUpdater.updateQuota(5 * 1024 * 1024); // 5Mバイトのクォータ
			}
		});
	}
	
	/*
	 * viewオブジェクトの取得
	 */
	public View getView()
	{
		return mvView;
	}
	
	public WebView getWebView()
	{
		return mwvWebView;
	}

	/**
	 * Swaps the activity used for spinner updates; the chrome client reads this field on each
	 * callback.
	 */
	public void SetActivity(Activity csActivity)
	{
		mcsActivity = csActivity;
	}

	/*
	 * オブジェクトの破棄
	 */
	public void Release()
	{
		// Detaches the click listener and both clients before destroying the WebView, then drops
		// the reference so getWebView returns null; mvView still holds the layout.
		if( mwvWebView != null)
		{
			if( mwvWebView != null)
			{
				mwvWebView.setOnClickListener(null);
			}
			if( mwvWebView != null)
			{
				mwvWebView.setWebViewClient(null);
			}
			if( mwvWebView != null)
			{
				mwvWebView.setWebChromeClient(null);
			}
			if( mwvWebView != null)
			{
				mwvWebView.destroy();
			}
			mwvWebView = null;
		}
	}

	/**
	 * 縦方向スクロールバーの表示非表示設定
	 * @param nVisible View.VISIBLE or View.GONE
	 */
	public void SetVerticalScrollBar(int nVisible)
	{
		// Any value other than View.GONE, including View.INVISIBLE, enables the vertical bar; GONE
		// also turns on horizontal overlay.
		if(nVisible == View.GONE)
		{
			mwvWebView.setHorizontalScrollbarOverlay(true);
			mwvWebView.setVerticalScrollBarEnabled(false);
		}
		else
		{
			mwvWebView.setHorizontalScrollbarOverlay(false);
			mwvWebView.setVerticalScrollBarEnabled(true);
		}
	}

	/**
	 * 横方向スクロールバーの表示非表示設定
	 * @param nVisible View.VISIBLE or View.GONE
	 */
	public void SetHorizontalScrollbar(int nVisible)
	{
		// Mirrors SetVerticalScrollBar with the axes swapped: GONE disables the horizontal bar and
		// turns on vertical overlay.
		if(nVisible == View.GONE)
		{
			mwvWebView.setVerticalScrollbarOverlay(true);
			mwvWebView.setHorizontalScrollBarEnabled(false);
		}
		else
		{
			mwvWebView.setVerticalScrollbarOverlay(false);
			mwvWebView.setHorizontalScrollBarEnabled(true);
		}
	}

	/**
	 * Created as a field initializer during construction, so it binds to the constructing thread's
	 * looper; the completion hide is posted through it.
	 */
	public Handler mhCircle = new Handler();
}
