/*
 * Same as the base Activity but built on the support FragmentActivity: mcsActivity is set to this
 * in onCreate, tracking starts after super.onStart and ends after super.onStop.
 */
package fenlelin.RLib.RBase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fenlelin.RLib.RAd.RGoogleAnalyticsV2;

//########### ベースFragmentActivity #########################################
public class RBaseFragmentActivity extends FragmentActivity
{
	/**
	 * Null until onCreate runs.
	 */
	public FragmentActivity  mcsActivity	= null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        mcsActivity = this;
    }
	@Override
    protected void onStart() 
	{
		super.onStart();
		// GoogleAnalytics用トラッキング開始
		RGoogleAnalyticsV2.StartTracking(mcsActivity);
	}
	@Override
    protected void onStop() 
	{		
		super.onStop();
		// GoogleAnalytics用トラッキング終了
		RGoogleAnalyticsV2.EndTracking(mcsActivity);
	}	
}
