/*
 * Wraps common Android intents into static one-call helpers: calling, dialing, browsing, contacts,
 * mail, camera, gallery, sound pickers, image cropping, launching another package, text sharing,
 * store pages and location settings. Each method builds one Intent and starts it from the
 * Activity, Context or FragmentActivity it is given. A missing handler is reported in one of three
 * ways: an int status, a thrown RActivityNotFoundException, or nothing at all. The ForResult
 * variants use startActivityForResult, so the caller's onActivityResult must match the request
 * code passed in, or, for the two share methods, the fixed constants below. No state is kept
 * between calls.
 */
package fenlelin.RLib.RUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fenlelin.RLib.RExceptions.RActivityNotFoundException;

public class ROtherIntent {
	/**
	 * Returned by the int methods that report a missing handler with this code. The camera,
	 * gallery and both sound pickers return -1 instead, so callers must test each method's own
	 * failure value.
	 */
	public static final int RLIB_NOT_ACTIVITY_ERROR			= -2;
	
	/**
	 * Request codes a caller may pass as nRequestCode. Inside this class only SHARE_APP and
	 * SHARE_LINE are used, by the two share ForResult methods.
	 */
	public static final int RLIB_REQUEST_CODE_MAIL					= 1;
	public static final int RLIB_REQUEST_CODE_CAMERA				= 2;
	public static final int RLIB_REQUEST_CODE_GALLERY				= 3;
	public static final int RLIB_REQUEST_CODE_TRRIMING				= 4;
	public static final int RLIB_REQUEST_CODE_SOUND_RINGTONE		= 5;
	public static final int RLIB_REQUEST_CODE_SOUND_MYFILE			= 6;
	public static final int RLIB_REQUEST_CODE_GPS_SETTING			= 7;
	public static final int RLIB_REQUEST_CODE_SHARE_APP				= 8;
	public static final int RLIB_REQUEST_CODE_SHARE_LINE			= 9;
	
	/**
	 * Values for nRingtoneType, each mapped to one RingtoneManager type in
	 * ExecIntentSoundSelectRingtoneForResult.
	 */
	public static final int RLIB_RINGTONE_TYPE_ALL					= 0;
	public static final int RLIB_RINGTONE_TYPE_ALARM				= 1;
	public static final int RLIB_RINGTONE_TYPE_NOTIFICATION			= 2;
	public static final int RLIB_RINGTONE_TYPE_RINGTONE				= 3;

	/**
	 * Every member is static, so an instance carries nothing.
	 */
	public ROtherIntent() {
	}
	
	/**
	 * 通話用標準アプリの起動を行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	String strTelNumber		かけ先
	 * @return
	 */
	public static int ExecIntentCall(Activity csActivity,String strTelNumber){
		// 0 means the Intent was handed to a handler; only ActivityNotFoundException changes it.
		int nRt=0;

		try{
			// ACTION_CALL with a "tel:" URI places the call at once, whereas ExecIntentDial uses
			// ACTION_VIEW to open the dialer pre-filled. For example, "0312345678" becomes
			// "tel:0312345678".
			Intent csIntent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+strTelNumber));
			csActivity.startActivity(csIntent);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * 電話のダイアル画面の起動を行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	String strTelNumber		かけ先
	 * @return
	 */
	public static int ExecIntentDial(Activity csActivity,String strTelNumber){
		int nRt=0;

		try{
			Intent csIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+strTelNumber));
			csActivity.startActivity(csIntent);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * 指定URLのブラウザ表示を行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	String strURL			アクセス先のURL
	 * @return
	 */
	public static int ExecIntentBrowser(Activity csActivity,String strURL){
		int nRt=0;

		try{
			// The URL is parsed as given, so it needs its own scheme; no prefix is added here.
			Intent csIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			csActivity.startActivity(csIntent);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * 指定URLのブラウザ表示を行う。
	 * @param	Context csContext		コンテクストクラス
	 * @param	String strURL			アクセス先のURL
	 * @return
	 */
	public static int ExecIntentBrowser(Context csContext,String strURL){
		int nRt=0;

		try{
			Intent csIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, which is why this overload sets it and the Activity one does
			// not.
			csIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			csContext.startActivity(csIntent);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * 電話帳画面の起動を行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @return
	 */
	public static int ExecIntentContact(Activity csActivity){
		int nRt=0;

		try{
			// Opens the contacts list through its content URI rather than a picker, so nothing
			// comes back to the caller.
			Intent csIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people"));
			csActivity.startActivity(csIntent);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * メール画面の起動を行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	String strMailAddress	メールアドレス
	 * @param	String strTitle			件名
	 * @param	String strBodyText		本文
	 * @return
	 */
	public static int ExecIntentMail(Activity csActivity,String strMailAddress,String strTitle,String strBodyText){
		int nRt=0;

		try{
			// Unlike the tel: helpers, no scheme is prepended, so strMailAddress must already be a
			// full URI, such as one beginning with mailto:.
			Intent csIntent=new Intent(Intent.ACTION_SENDTO,Uri.parse(strMailAddress));
			csIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
			csIntent.putExtra(Intent.EXTRA_TEXT, strBodyText);
			csIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			csActivity.startActivity(csIntent);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}

	/**
	 * メール画面の起動を行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	String strMailAddress	メールアドレス
	 * @param	String strTitle			件名
	 * @param	String strBodyText		本文
	 * @return
	 */
	public static int ExecIntentMailForResult(Activity csActivity,String strMailAddress,String strTitle,String strBodyText,int nRequestCode){
		int nRt=0;

		try{
			Intent csIntent=new Intent(Intent.ACTION_SENDTO,Uri.parse(strMailAddress));
			csIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
			csIntent.putExtra(Intent.EXTRA_TEXT, strBodyText);
			// The result comes back to csActivity's onActivityResult under nRequestCode.
			csActivity.startActivityForResult(csIntent, nRequestCode);
		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * カメラアプリを起動する
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	Uri csImageUri		保存先URIクラス
	 * @return	正常な場合は0。異常な場合は-1。
	 */
	public static int ExecIntentCameraForResult(Activity csActivity,Uri csImageUri,int nRequestCode){
		int nRt=0;

		try{
			Intent intent = new Intent();
	    	intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
	    	// EXTRA_OUTPUT tells the camera app to write the full image to csImageUri. The caller
	    	// must create that URI beforehand and read the file once the result arrives.
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, csImageUri);
			csActivity.startActivityForResult(intent, nRequestCode);
		}catch(ActivityNotFoundException e){
			nRt=-1;
		}

		return nRt;
	}


	/**
	 * ギャラリーアプリを起動する
	 * @param	Activity csActivity		アクティビティクラス
	 * @return	正常な場合は0。異常な場合は-1。
	 */
	public static int ExecIntentGalleryForResult(Activity csActivity,int nRequestCode){
		int nRt=0;

		try{
	    	Intent intent = new Intent();
	    	intent.setType("image/*");
	    	intent.setAction(Intent.ACTION_GET_CONTENT);
	    	csActivity.startActivityForResult(intent, nRequestCode);
		}catch(ActivityNotFoundException e){
			nRt=-1;
		}

		return nRt;
	}
	
	
	/**
	 * 着信音選択アプリを起動する
	 * @param	Activity csActivity		アクティビティクラス
	 * @return	正常な場合は0。異常な場合は-1。
	 */
	public static int ExecIntentSoundSelectRingtoneForResult(Activity csActivity,int nRingtoneType,String strTitle,int nRequestCode){
		int nRt=0;

		try{
	    	Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
	    	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, strTitle);
	    	// Setting EXTRA_RINGTONE_SHOW_DEFAULT to false hides the "Default" entry, so the user
	    	// must pick a concrete sound.
	    	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
	    	// A type outside 0 to 3 matches no branch, so no EXTRA_RINGTONE_TYPE extra is added
	    	// and the picker gets no type filter from here.
	    	if(nRingtoneType==RLIB_RINGTONE_TYPE_ALL){
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
	    	}else if(nRingtoneType==RLIB_RINGTONE_TYPE_ALARM){
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
	    	}else if(nRingtoneType==RLIB_RINGTONE_TYPE_NOTIFICATION){
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
	    	}else if(nRingtoneType==RLIB_RINGTONE_TYPE_RINGTONE){
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
	    	}
	    	csActivity.startActivityForResult(intent, nRequestCode);
		}catch(ActivityNotFoundException e){
			nRt=-1;
		}

		return nRt;
	}
	

	/**
	 * サウンド選択アプリを起動する
	 * @param	Activity csActivity		アクティビティクラス
	 * @return	正常な場合は0。異常な場合は-1。
	 */
	public static int ExecIntentSoundSelectMyFileForResult(Activity csActivity,int nRequestCode){
		int nRt=0;

		try{
			// ACTION_PICK on the external audio collection lists sound files from shared storage
			// rather than system ringtones.
			Intent csIntent=new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			csActivity.startActivityForResult(csIntent, nRequestCode);
		}catch(ActivityNotFoundException e){
			nRt=-1;
		}

		return nRt;
	}




	/**
	 * 画像のトリミングを行う。
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	Uri csBmpUri			画像のURI
	 * @param	int nTrimX				出力幅
	 * @param	int nTrimY				出力高さ
	 * @return
	 */
	public static int ExecIntentTrimingForResult(Activity csActivity,Uri csBmpUri,int nTrimX,int nTrimY,int nRequestCode){
		int nRt=0;

		try{
			// The crop action is addressed by a string, not a platform constant, so it works only
			// when some installed app declares it. Otherwise this method returns
			// RLIB_NOT_ACTIVITY_ERROR.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setData(csBmpUri);
			// outputX, outputY, scale and return-data are plain string keys read by whichever crop
			// activity answers. return-data asks for the cropped bitmap inside the result Intent
			// rather than in a file.
			intent.putExtra("outputX", nTrimX);
			intent.putExtra("outputY", nTrimY);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			csActivity.startActivityForResult(intent, nRequestCode);

		}catch(ActivityNotFoundException e){
			nRt=RLIB_NOT_ACTIVITY_ERROR;
		}

		return nRt;
	}


	/**
	 * 他のアプリを起動するクラス
	 * @param	Activity csActivity		アクティビティクラス
	 * @param	PackageInfo csPInfo		PackageInfoクラス
	 * @throws RActivityNotFoundException
	 */
	public static void ExecIntentOtherApp(Activity csActivity,PackageInfo csPInfo) throws RActivityNotFoundException{
		try {
			// The activities array is filled only if the PackageInfo was obtained with
			// PackageManager.GET_ACTIVITIES.
			final ActivityInfo[] acs=csPInfo.activities;
			// Only the first entry of activities is used: the loop breaks after one pass. If the
			// array is null or empty, strName stays empty.
			String strName="";
			// 先頭のアクティビティのクラス名のみを使う
			for (int nIndex=0; acs != null && nIndex<acs.length; nIndex++) {
				final ActivityInfo ac = acs[nIndex];
				strName = ac.name;
				break;
			}
			final Intent intent=new Intent(Intent.ACTION_MAIN);
			intent.addCategory((Intent.CATEGORY_LAUNCHER));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setClassName makes the Intent explicit, so ACTION_MAIN and CATEGORY_LAUNCHER do not
			// pick the target; the class name found above does.
			intent.setClassName(csPInfo.packageName,strName);
			csActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new RActivityNotFoundException(e);
	    }
	}


	/**
	 * 他のアプリを起動するクラス
	 * @param	Context csContext		コンテクストクラス
	 * @param	PackageInfo csPInfo		PackageInfoクラス
	 * @throws RActivityNotFoundException
	 */
	public static void ExecIntentOtherApp(Context csContext,PackageInfo csPInfo) throws RActivityNotFoundException{
		try {
			// A null PackageInfo is ignored here and nothing is started.
			if(csPInfo != null){
				final Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addCategory((Intent.CATEGORY_LAUNCHER));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Applies the same first-activity rule as the Activity overload, written inline: a
				// null activities array gives an empty class name.
				intent.setClassName(csPInfo.packageName,csPInfo.activities == null ? "" : csPInfo.activities[0].name);
				csContext.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			throw new RActivityNotFoundException(e);
	    }
	}
	

	/**
	 * 外部アプリシェアメソッド
	 * @param Context csContext
	 * @param Stirng strMsg
	 */
	public static void ExecIntentShareApp(Context csContext,String strMsg){
		try {
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,strMsg);
			// A missing handler is swallowed, so the caller gets no signal either way. Because no
			// chooser is used, the system may show its own picker or use a saved default.
			csContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	/**
	 * 外部アプリシェアメソッド
	 * @param FragmentActivity csActivity
	 * @param Stirng strMsg
	 */
	public static void ExecIntentShareAppForResult(FragmentActivity csActivity,String strMsg){
		try {
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,strMsg);
			// Always uses RLIB_REQUEST_CODE_SHARE_APP (8), so the result must be matched against
			// that constant rather than a caller-chosen code.
			csActivity.startActivityForResult(intent,RLIB_REQUEST_CODE_SHARE_APP);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	/**
	 * LINEシェアメソッド
	 * @param FragmentActivity csActivity
	 * @param Stirng strMsg
	 */
	public static void ExecIntentShareLine(FragmentActivity csActivity,String strMsg){
		try {
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// setPackage limits delivery to that one package. If it is not installed, the
			// resulting ActivityNotFoundException is swallowed below.
			intent.setPackage("jp.naver.line.android");
		    intent.setType("text/plain");
		    intent.putExtra(Intent.EXTRA_TEXT, strMsg);
		    csActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	/**
	 * LINEシェアメソッド
	 * @param FragmentActivity csActivity
	 * @param Stirng strMsg
	 */
	public static void ExecIntentShareLineForResult(FragmentActivity csActivity,String strMsg){
		try {
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setPackage("jp.naver.line.android");
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, strMsg);
			// Uses the fixed RLIB_REQUEST_CODE_SHARE_LINE (9).
			csActivity.startActivityForResult(intent,RLIB_REQUEST_CODE_SHARE_LINE);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	/**
	 * AndroidMarketで指定のパッケージを検索する。
	 * @param	Activity csContext		コンテキストクラス
	 * @param	String strPakageName	パッケージ名
	 * @throws RActivityNotFoundException
	 */
	public static void ExecIntentAndroidMarket(Activity csContext,String strPakageName) throws RActivityNotFoundException{
		try{
			// pname: in the query searches by exact package name. The market scheme needs an
			// installed store app, and its absence is rethrown as RActivityNotFoundException.
			Uri uri=Uri.parse("market://search?q=pname:"+strPakageName);
			Intent marketIntent=new Intent(Intent.ACTION_VIEW,uri);
			csContext.startActivity(marketIntent);
		}catch(ActivityNotFoundException e){
			throw new RActivityNotFoundException(e);
		}
	}


	/**
	 * AndroidMarketを指定のパッケージのページを開く。
	 * @param	Activity csContext		コンテキストクラス
	 * @param	String strPakageName	パッケージ名
	 * @throws RActivityNotFoundException
	 */
	public static void ExecIntentAndroidMarketDetail(Activity csContext,String strPakageName) throws RActivityNotFoundException{
		try{
			// details?id= opens the single listing for that package rather than a search.
			Uri uri=Uri.parse("market://details?id="+strPakageName);
			Intent marketIntent=new Intent(Intent.ACTION_VIEW,uri);
			csContext.startActivity(marketIntent);
		}catch(ActivityNotFoundException e){
			throw new RActivityNotFoundException(e);
		}
	}
	
	
	/**
	 * GPS設定画面を起動する
	 * @param FragmentActivity csActivity
	 * @throws RActivityNotFoundException
	 */
	public static void ExecIntentGPSSettingForResult(Fragment csFragment,FragmentActivity csActivity,int nRequestCode) throws RActivityNotFoundException{
		try {
			// startActivityFromFragment routes the result to csFragment's onActivityResult instead
			// of the activity's.
			csActivity.startActivityFromFragment(csFragment,new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),nRequestCode);
	    } catch (ActivityNotFoundException e) {
			throw new RActivityNotFoundException(e);
	    }
	}

}
