/*
 * FragmentActivity that adds ad slots and WebView timer control on top of analytics tracking.
 * Subclasses call addAdView after onCreate to register slots by layout id. onStart resumes WebView
 * timers and runs RefreshAd, which either shows each ad with the slot's mbTrancelation value and
 * mbRefleash, or hides the slot's layout when ads are off. onUserLeaveHint pauses timers while
 * mbJSStoper is set, onResume resets that flag and resumes timers, and onDestroy releases slots
 * that have a WebView.
 */
package fenlelin.RLib.RBase;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import fenlelin.RLib.RAd.RGoogleAnalyticsV2;
import fenlelin.RLib.RBase.Doc.DocAdInfo;
import fenlelin.RLib.RIgnis.RIgnisAdNetworkView3;

//########### ベースFragmentActivity2 # 広告対応版 #######################
public class RBaseFragmentActivity2 extends FragmentActivity
{
	public FragmentActivity  mcsActivity		= null;
	private	ArrayList<DocAdInfo>	maryAdInfo	= null;
	private boolean					mbAdVisible	= true;
	private Handler					mhHandler	= null;		// リフレッシュ用
	/**
	 * Reset to true in every onResume, so a false set through SetJavascriptStopFlag lasts only
	 * until the activity resumes again.
	 */
	private boolean					mbJSStoper	= true;	// JSストップ指示（初期値 true）
	public  boolean					mbRefleash	= false;	// 広告のリフレッシュ
	/**
	 * JavaScript停止のフラグをセットします
	 * @param bJsStop ( true : JS停止を有効にする。false : JS停止を無効にする。）
	 */
	public void SetJavascriptStopFlag(boolean bJsStop)
	{
		mbJSStoper = bJsStop;
	}
	/**
	 * 広告表示の為、ＡＤ表示を行いたい位置と取得先のURLを指定します
	 * @param viewid		広告表示したい親Layoutのビュー
	 * @param strAdURL		表示広告のURL	
	 */
	public void addAdView(int viewid, String strAdURL)
	{	
		DocAdInfo dDoc = new DocAdInfo();
		dDoc.mnViewID = viewid;
		dDoc.mstrAdURL = strAdURL;	
		dDoc.mcsAdView = new RIgnisAdNetworkView3(this);
		// 追加
		maryAdInfo.add(dDoc);
	}
	public void addAdView(int viewid, String strAdURL,boolean bTrance)
	{	
		DocAdInfo dDoc = new DocAdInfo();
		dDoc.mnViewID = viewid;
		dDoc.mstrAdURL = strAdURL;	
		dDoc.mbTrancelation = bTrance;
		dDoc.mcsAdView = new RIgnisAdNetworkView3(this);
		// 追加
		maryAdInfo.add(dDoc);
	}
	public void setAdVisible(boolean bAdVisible)
	{
		mbAdVisible = bAdVisible;
	}
	public void RefreshAd()
	{
		for(DocAdInfo dDoc : maryAdInfo)
		{
			if (mbAdVisible)
			{
				// 広告の作成
				dDoc.mcsAdView.SetTrans(dDoc.mbTrancelation);
				dDoc.mcsAdView.DispAdNetwork
				(
						this,
						(LinearLayout) findViewById(dDoc.mnViewID),
						dDoc.mstrAdURL,
						mbRefleash
				);
			}
			else
				((LinearLayout) findViewById(dDoc.mnViewID)).setVisibility(View.GONE);
		}
	}
	public void DestroyAd()
	{
		for(DocAdInfo dDoc : maryAdInfo)
		{
			if (dDoc.mcsAdView!=null && dDoc.mcsAdView.getWebView()!=null)
			{
				dDoc.mcsAdView.onDestroy((LinearLayout) findViewById(dDoc.mnViewID));
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mcsActivity = this;
		maryAdInfo	= new ArrayList<DocAdInfo>();
	}
	@Override
    protected void onResume() 
	{
		super.onResume();
		mbJSStoper = true;
		// WebView timers are process-wide, so any instance can resume them; a throwaway WebView is
		// created just for this call.
		new WebView(this).resumeTimers();
		mhHandler = new Handler();
		// Redraws the whole window 500 ms after resuming, on the main thread where this Handler
		// was created.
		mhHandler.postDelayed(new Runnable(){
			@Override
			public void run() 
			{
				getWindow().getDecorView().invalidate();  //画面表示の再描画
			}
			}, 500 );
    }
    @Override
    protected void onRestart() 
    {
    	super.onRestart();
    }
	@Override
    protected void onStart() 
	{
		super.onStart();
		// GoogleAnalytics用トラッキング開始
		RGoogleAnalyticsV2.StartTracking(mcsActivity);
        new WebView(this).resumeTimers();
        RefreshAd();
	}
	@Override 
	public void onUserLeaveHint() 
    {
		// Called when the user leaves through Home or similar; pausing here stops JavaScript
		// timers in every WebView of the process.
		if (mbJSStoper==true)						// JSストップチェック
			new WebView(this).pauseTimers();
    }
	@Override
    protected void onStop() 
	{
		super.onStop();
		// GoogleAnalytics用トラッキング終了
		RGoogleAnalyticsV2.EndTracking(mcsActivity);
	}		
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    DestroyAd();
	}	
}
