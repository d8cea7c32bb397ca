/*
 * Wraps EasyTracker from the v2 analytics library so an activity can report its start and stop,
 * its events and its exceptions. StartTracking also reads the data URI of the launching intent and
 * passes it to the shared tracker as attribution: the referrer query parameter if present,
 * otherwise the path. The listed exceptions are caught in each method and dropped. EndTracking
 * pairs with StartTracking for the same activity.
 */
package fenlelin.RLib.RAd;

import android.app.Activity;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

//-----------------------------------------------
//GoogleAnalyticsの実行
//-----------------------------------------------
public class RGoogleAnalyticsV2 {

	//-----------------------------------------
	//データの送信開始
	//-----------------------------------------
	public static void StartTracking(Activity csActivity){
    	try{
			 EasyTracker.getInstance().activityStart(csActivity);
			 // The data URI is null for a normal launch, and then no attribution is set.
			 Uri uri = csActivity.getIntent().getData();
			 
			 if (uri != null) {
			      // Example: a URI with ?referrer=abc sets the referrer abc; a URI without that
			      // parameter passes its path, such as /promo, as the campaign.
			      if (uri.getQueryParameter("referrer") != null) {
			           SetReferrer(uri);
			      } 
			      else {
			           SetCampaign(uri);
			      }
			 }
			
    	}catch(NullPointerException e){
    		
    	}catch(java.lang.IllegalStateException e){
		}
    	catch(Exception e){
   		}    	
	}

	//-----------------------------------------
	//指定した情報をイベントとして解析対象に追加します。
	//-----------------------------------------
	public static void AddEvent(String strCategory,String strAction,String strLabel,long lValue){
		try{			
			Tracker myTracker = EasyTracker.getTracker();
			// getTracker can return null before EasyTracker is set up, and the event is skipped
			// then.
			if(myTracker != null)
				myTracker.trackEvent(strCategory, strAction, strLabel, lValue);
			
		}catch(NullPointerException e){
		}catch(java.lang.IllegalStateException e){		
		}
	}

	//-----------------------------------------
	//エラーログを解析に追加します。
	//-----------------------------------------
	public static void AddErrorLog(Exception csError,String strErrorMsg,boolean bError){
		try{
			Tracker myTracker = EasyTracker.getTracker();
			if(myTracker != null)
				myTracker.trackException(strErrorMsg + csError.getMessage(), bError);
		}catch(NullPointerException e){
		}catch(java.lang.IllegalStateException e){		
		}
	}

	//-----------------------------------------
	//データの送信終了
	//-----------------------------------------
	public static void EndTracking(Activity csActivity){
		try{
			 EasyTracker.getInstance().activityStop(csActivity);
    	}catch(NullPointerException e){
    	}catch(java.lang.IllegalStateException e){		
    	}
	}

	//-----------------------------------------
	//キャンペーン情報の抽出
	//-----------------------------------------
	private static void SetCampaign(Uri uri) {
		try{
			// Only the URI path is passed as the campaign; the query string is not included.
			EasyTracker.getTracker().setCampaign(uri.getPath());
    	}catch(NullPointerException e){
    	}catch(java.lang.IllegalStateException e){		
    	}catch(Exception e){
   		}    	
	}

	//-----------------------------------------
	//リフェラル情報の抽出
	//-----------------------------------------
	private static void SetReferrer(Uri uri) {
		try{
	         EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer")); 
    	}catch(NullPointerException e){
    	}catch(java.lang.IllegalStateException e){
   		}
    	catch(Exception e){
   		} 

	}
}
