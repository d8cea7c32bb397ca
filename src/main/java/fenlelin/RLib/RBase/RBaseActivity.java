/*
 * Base Activity that stores itself in mcsActivity during onCreate and brackets its visible period
 * with Google Analytics tracking, starting after super.onStart and ending after super.onStop.
 */
package fenlelin.RLib.RBase;

import android.app.Activity;
import android.os.Bundle;

import fenlelin.RLib.RAd.RGoogleAnalyticsV2;

//########### ベースActivity #########################################
public class RBaseActivity extends Activity
{
	/**
	 * Null until onCreate runs.
	 */
	public Activity  mcsActivity	= null;
	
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
