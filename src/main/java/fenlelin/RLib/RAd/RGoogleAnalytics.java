/*
 * Wraps the legacy analytics tracker singleton in static calls. StartTracking opens a session with
 * a property id and a context, AddPageView and AddEvent record hits, StopTracking ends the
 * session, and EndTracking dispatches the queued data. Each call catches NullPointerException, so
 * such a failure inside the tracker is dropped instead of thrown.
 */
package fenlelin.RLib.RAd;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

//-----------------------------------------------
//GoogleAnalyticsの実行
//-----------------------------------------------
public class RGoogleAnalytics {
	
	static String m_strUAID = "";
	static Context m_csContext = null;
	/**
	 * Fetched once when the class loads; every method here shares this one tracker.
	 */
	static GoogleAnalyticsTracker m_csGATracker = GoogleAnalyticsTracker.getInstance();
	
	//-----------------------------------------
	//解析を開始します。
	//-----------------------------------------
	public static void StartTracking(String strUAID,Context csContext){
		try{
			// The id and context are stored in the statics before the session starts, so they keep
			// the last values passed even if startNewSession throws.
			m_strUAID = strUAID;
			m_csContext = csContext;
			//解析開始処理
			m_csGATracker.startNewSession(m_strUAID, m_csContext);
		}catch(NullPointerException e){
		}
	}
	
	//-----------------------------------------
	//ページのアクセス数をカウントします。
	//-----------------------------------------
	public static void AddPageView(String strPageName){
		try{
			m_csGATracker.trackPageView(strPageName);
		}catch(NullPointerException e){
		}
	}
	
	//-----------------------------------------
	//イベント解析用 例)ボタン押下時の回数
	//-----------------------------------------
	public static void AddEvent(String strClassName,String strAction,String strLabel,int nValue){
		try{
			m_csGATracker.trackEvent(
					strClassName,  // カテゴリ
					strAction,     // アクション
					strLabel,      // ラベル
					nValue         // 値
					);
		}catch(NullPointerException e){
		}
	}
	
	//-----------------------------------------
	//解析を終了します。
	//-----------------------------------------
	public static void StopTracking(){
		try{
			//解析終了処理
			m_csGATracker.stopSession();
		}catch(NullPointerException e){	
		}
	}
	
	//-----------------------------------------
	//指定した解析データを送信します。
	//-----------------------------------------
	public static void EndTracking(){
		try{
			m_csGATracker.dispatch();
		}catch(NullPointerException e){
		}
	}
}
