/*
 * Base support Fragment that keeps references to its host activity and to itself, manages a list
 * of ad slots, and starts Google Analytics tracking in onStart. Callers register slots with
 * addAdView after onCreate has created the list. onStart then posts RefreshAd, which fills or
 * hides each slot's LinearLayout inside mSelfView, and onDestroy tears the slots down. mSelfView
 * must be set before the posted refresh runs, because every slot is looked up through it.
 */
package fenlelin.RLib.RBase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import fenlelin.RLib.RAd.RGoogleAnalyticsV2;
import fenlelin.RLib.RBase.Doc.DocAdInfo;
import fenlelin.RLib.RIgnis.RIgnisAdNetworkView3;

//########### ベースFragment #########################################
public class RBaseFragment extends Fragment 
{
	public Activity  		mcsActivity			= null;  
	public FragmentActivity mcsFragmentActivity	= null;
	public Fragment			mcsFragment			= null;
	public View				mSelfView			= null;		// フラグメントのビュー
	/**
	 * Created in onCreate and null before that, so addAdView works only after onCreate.
	 */
	private	ArrayList<DocAdInfo>	maryAdInfo		= null;
	private boolean			mbAdVisible			= true;
	private Handler			mhHandl				= new Handler();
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
		dDoc.mcsAdView = new RIgnisAdNetworkView3(getActivity());
		// 追加
		maryAdInfo.add(dDoc);
	}
	public void setAdVisible(boolean bAdVisible)
	{
		mbAdVisible = bAdVisible;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    maryAdInfo = new ArrayList<DocAdInfo>();
	    mcsActivity				= this.getActivity();
	    mcsFragmentActivity		= this.getActivity();
	    mcsFragment 			= this;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	}
	public void RefreshAd()
	{	
		// Posting defers the loop to a later pass of the main looper, so mbAdVisible and mSelfView
		// are read when the runnable runs, not when RefreshAd is called.
		mhHandl.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				for(DocAdInfo dDoc : maryAdInfo)
				{
					if (mbAdVisible)
						dDoc.mcsAdView.DispAdNetwork(mcsActivity,(LinearLayout) mSelfView.findViewById(dDoc.mnViewID), dDoc.mstrAdURL);
					else
						((LinearLayout) mSelfView.findViewById(dDoc.mnViewID)).setVisibility(View.GONE);
				}
			}
		});
	}
	public void DestroyAd()
	{
		for(DocAdInfo dDoc : maryAdInfo)
		{
			if (dDoc.mcsAdView!=null && dDoc.mcsAdView.getWebView()!=null)
			{
				dDoc.mcsAdView.onDestroy((LinearLayout) mSelfView.findViewById(dDoc.mnViewID));
			}
		}
	}
	@Override
    public void onStart() 
	{
		super.onStart();
		// GoogleAnalytics用トラッキング開始
		RGoogleAnalyticsV2.StartTracking(mcsActivity);
		RefreshAd();
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		DestroyAd();
	}		
}
