/*
 * Background service for push messaging callbacks. On registration it posts the ID to the app
 * server and marks the device as registered only on success. On a message it builds a notification
 * whose tap intent depends on the message type. The sender ID and server URL live in static
 * fields, which SetGCMInfo must fill before the service is constructed. For promo and app image
 * messages it also sets a preference flag, attaches the link data to the launch intent, and caches
 * the image on a separate thread.
 */
package fenlelin.RLib.RGCM;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpStatus;

import fenlelin.RLib.R;
import fenlelin.RLib.RAsync.RImageDownloader;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RIgnis.RIgnisInfoDialog;
import fenlelin.RLib.RNotification.Doc.DocNotificationInfo;
import fenlelin.RLib.RNotification.RNotification;
import fenlelin.RLib.RUtils.RPreferences;

public class RGCMIntentService extends GCMBaseIntentService 
{
	public final static String TAG = "GCMIntentService";
	
	public static String mstrSenderID = "";
	public static String mstrRegURL = "";
	
	public RPreferences mcsRPre = null;
	public RGCMIntentService() 
	{
		// The constructor reads the static sender ID at construction time, so a later SetGCMInfo
		// call does not change an instance that already exists.
		super(mstrSenderID);
	}

	/**GCMのプロジェクトIDと登録サーバーのURLを設定する
	 * @param strSenderID
	 * @param strRegURL
	 */
	public static void SetGCMInfo(String strSenderID, String strRegURL)
	{
		mstrSenderID = strSenderID;
		mstrRegURL = strRegURL;
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.i(TAG, "onRegistered Device registered: regId = " + registrationId);

		// Only a 201 Created status counts as success. Any other status leaves the server flag
		// unset, and RGCMRegistrar then tries the server registration again.
		RGCMHttpRequest rgcm = new RGCMHttpRequest();

		//アプリサーバーに登録
		if (HttpStatus.SC_CREATED == rgcm.PostGCMRegAPI(context, mstrRegURL, registrationId))
		{
			//登録完了をマーク
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
		Log.i(TAG, "Device unregistered");
		// This branch only logs. No unregister request is sent to the app server.
		if (!GCMRegistrar.isRegisteredOnServer(context)) 
		{
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {
		Log.i(TAG, "Received message");
		
		// A missing extra gives null. A null type goes to the launch-intent branch, because the
		// string literals are on the left of equals.
		String strMsg = intent.getStringExtra("message");
		String strTitle = intent.getStringExtra("title");
		String strType = intent.getStringExtra("type");
			
		//追加パラメータ取得
		final String strUrl = intent.getStringExtra("url");
		final String strImageUrl = intent.getStringExtra("image_url");

		// A new RPreferences over the preRLibIgnis file is created for each message.
		mcsRPre = new RPreferences(this, "preRLibIgnis", Context.MODE_PRIVATE);
		DocNotificationInfo dDoc = new DocNotificationInfo();
		Intent csIntent = null;
		if ("web".equals(strType))
		{
			// For the web type, tapping opens the URL with ACTION_VIEW. Uri.parse needs the url
			// extra to be present.
			csIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		}
		else {
			PackageManager pm = getPackageManager();
			csIntent = pm.getLaunchIntentForPackage(context.getPackageName());
			
			if ("promo".equals(strType) || "app_image".equals(strType))
			{
				// The preference flag and the three extras pass the link type, link URL and image
				// URL to the activity that gets launched.
				mcsRPre.SetPreferencesBoolean("pre_key_info_dialog_disp_flag", true);
				csIntent.putExtra("extra_key_info_dialog_link_type", strType);
				csIntent.putExtra("extra_key_info_dialog_link_url", strUrl);
				csIntent.putExtra("extra_key_info_dialog_image_url", strImageUrl);
				
				//サイズが１枚標準でダウンロード
				new Thread(
						new Runnable() {
							
							@Override
							public void run() {
								
								// Runs on a plain thread so onMessage is not blocked. The image is
								// fetched only when the network is connected and IsCacheExist
								// finds no file for it in the info image directory.
								RImageDownloader async = new RImageDownloader(context, null, RImageDownloader.CACHE_MODE_FILE, strImageUrl);
								async.SetRegDirPath(RIgnisInfoDialog.GetInfoImagePath(context));
								
								//ネットワーク通信ができ、キャッシュがまだない場合
								if (RDeviceManager.isNetWorkConnected(context))
								{
									//通信可能な場合、キャッシュ確認
									if(!RImageDownloader.IsCacheExist(context, strImageUrl, RImageDownloader.CACHE_MODE_FILE, false, RIgnisInfoDialog.GetInfoImagePath(context)))
									{
										//キャッシュが存在しない場合、イメージを取得、非同期としてイメージもってくる
										async.GetImageServer(context, strImageUrl, RImageDownloader.CACHE_MODE_FILE, false, -1);
									}
								}				
							}
						}
						).start();
			}
		}
			
		// setFlags replaces any flags already on the intent, so the launch intent's own flags are
		// dropped in favour of CLEAR_TOP.
		csIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Uses the app's own icon. FLAG_AUTO_CANCEL removes the notification once it is tapped.
		dDoc.mnIconResorceID = this.getApplicationInfo().icon;
		dDoc.mstrTitle = strTitle;
		dDoc.mstrMessage = strMsg;
		dDoc.mcsIntent = csIntent;
		dDoc.mnNotificationFlag = Notification.FLAG_AUTO_CANCEL;
		RNotification notification = new RNotification();
		// The same fixed resource ID is passed for every message.
		notification.DispNotification(getApplicationContext(), R.id.id_notification_gcm_message, dDoc);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");		
	}

	@Override
	public void onError(Context context, String errorId) {
		
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

}
