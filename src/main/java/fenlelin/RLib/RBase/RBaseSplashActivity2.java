/*
 * Abstract splash screen that, during onCreate, stores the host settings in the "preRLibIgnis"
 * preference file and schedules the local notification service. When a server domain and sender ID
 * are given, it also registers for GCM and may show a pending info dialog. It then starts
 * AsyncVersionUpInfo to fetch the update JSON while a 5-second Timer runs. StartNextActivity
 * decides when the splash may close: isReady() must return true, either the timeout has passed or
 * the update task has finished, and the info dialog flag must be clear. The update task decides in
 * the background whether to prompt, keeping its chosen leading date and display counter in the
 * same preference file. On the main thread it then shows a dialog or opens the browser, stopping
 * the splash timer while the user is prompted and restarting it when the user's choice does not
 * close the activity.
 */
package fenlelin.RLib.RBase;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import fenlelin.RLib.R;
import fenlelin.RLib.RBase.Doc.DocUpdateInfo;
import fenlelin.RLib.RBase.innerLib.HttpRequest;
import fenlelin.RLib.RBase.innerLib.JSONPerser;
import fenlelin.RLib.RBroadcastReceiver.RDelayNotificator;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RGCM.RGCMIntentService;
import fenlelin.RLib.RGCM.RGCMRegistrar;
import fenlelin.RLib.RIgnis.RIgnisInfoDialog;
import fenlelin.RLib.RService.RLocalNotificationService;
import fenlelin.RLib.RUtils.RAppManager;
import fenlelin.RLib.RUtils.RDateUtils;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPreferences;
import fenlelin.RLib.RUtils.RVersionName;
import fenlelin.RLib.RUtils.RWeightedRandom;

/**
 * 強制アプデ・GCM・ローカル通知に対応したスプラッシュ
 */
public abstract class RBaseSplashActivity2 extends RBaseSplashActivity
{
	/**  強制アプデ：アップデート案内のみ */
	static public final String FORCE_TYPE_UPDATE = "versionup";
	/** 強制アプデ：アップデート＆キャンセル時は終了 */
	static public final String FORCE_TYPE_FORCE_UPDATE = "force_versionup";
	/**  強制アプデ：期間をおいてアップデート案内 */
	static public final String FORCE_TYPE_LEADING = "leading";
	/** 強制アプデ：期間をおいて強制 */
	static public final String FORCE_TYPE_FORCE_LEADING = "force_leading";
	
	/** 表示形式：ダイアログ */
	static public final String DISP_TYPE_DIALOG = "dialog";
	/** 表示形式：ブラウザを直接開く */
	static public final String DISP_TYPE_DIRECT = "direct";
	
	
	/**
	 * Stays null unless both the manager domain and the sender ID are non-empty, so onDestroy
	 * cleans up registration only when it was started.
	 */
	private RGCMRegistrar mcsGCM = null;
	/**
	 * Kept so StartNextActivity can test for FINISHED and onDestroy can cancel a fetch still in
	 * flight.
	 */
	private AsyncVersionUpInfo masyncVersionUp = null;
	/**
	 * volatile because the Timer thread writes it while StartNextActivity reads it on another
	 * thread.
	 */
	private volatile boolean mbTimeOut = false;

	/**
	 * The update task opens the same "preRLibIgnis" file, so keys such as the info dialog flag and
	 * the update counter are shared between them.
	 */
	private RPreferences mcsRPre = null;
	private String mstrVersionUpJsonURL = "";
	/**
	 * An empty value means the URL is built from GetAppKonetaDoamin(), or from the manager domain
	 * when that is empty. This one is read during onCreate for the stored preference and the
	 * alarm, so it must be set before super.onCreate runs to take effect there.
	 */
	private String mstrLocalNotificationJsonURL = "";

	/* (非 Javadoc)
	 * @see fenlelin.RLib.RBase.RBaseSplashActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// マニフェスト等の設定チェック（debuggable時のみ）
		CheckBaseSplashInfo();

		mcsRPre = new RPreferences(this,
				"preRLibIgnis",
				Context.MODE_PRIVATE);
		
		mcsRPre.SetPreferencesStr("pre_key_app_koneta_domain",
				GetAppKonetaDoamin());
		mcsRPre.SetPreferencesStr("pre_key_local_notification_json_url",
				GetLocalNotifiationApiURL());

		// ローカル通知サービス起動のためのアラームセット
		RLocalNotificationService.SetLocalNotificationService(this,
				GetLocalNotifiationApiURL());
		
		// Both values must be non-null and non-empty; otherwise GCM registration and the info
		// dialog handling are skipped entirely.
		if((GetAppManagerServerDoamin() != null && GetAppManagerServerDoamin().length() > 0) &&
				(GetGCMSenderID() != null && GetGCMSenderID().length() > 0))
		{
			// GCMインテントサービスにインフォをセットする
			RGCMIntentService.SetGCMInfo(
					GetGCMSenderID(),
					GetGCMRegApiURL());
	
			// GCM登録開始
			mcsGCM = new RGCMRegistrar();
			mcsGCM.RGCMReg(getApplicationContext(),
					GetGCMRegApiURL(),
					GetGCMSenderID());
	
			// If the flag is set but this launch carries no link type, the flag is cleared;
			// otherwise StartNextActivity would wait on it forever.
			if(mcsRPre.GetPreferencesBoolean(
					"pre_key_info_dialog_disp_flag",
					false))
			{
				// インフォダイアログ表示
				if(getIntent().getStringExtra(
						"extra_key_info_dialog_link_type") != null)
				{
					// The dialog is built from three intent extras: image URL, link type and link
					// URL. The flag stays true while it shows, so StartNextActivity holds the
					// splash open.
					RIgnisInfoDialog dialog = new RIgnisInfoDialog();
					dialog.DispInfoDialog(this,
							getIntent().getStringExtra(
									"extra_key_info_dialog_image_url"),
									getIntent().getStringExtra(
											"extra_key_info_dialog_link_type"),
											getIntent().getStringExtra(
													"extra_key_info_dialog_link_url"));
				}
				else
				{
					mcsRPre.SetPreferencesBoolean(
							"pre_key_info_dialog_disp_flag",
							false);
				}
			}
		}		

		// The fetch runs alongside the timer below; whichever finishes first lets
		// StartNextActivity proceed.
		masyncVersionUp = new AsyncVersionUpInfo();
		masyncVersionUp.execute();

		// After 5000 ms only mbTimeOut is set; nothing here calls StartNextActivity, so the move
		// on happens at the next call to it.
		final Timer csTime = new Timer();
		csTime.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mbTimeOut = true;
				csTime.cancel();	// 一度きりなのでタイマーのスレッドを終える
			}
		}, 5000);
	}
	
	/**
	 * GCM登録URL取得　
	 * GetAppManagerServerDoamin()をオーバーライドして下さい
	 */
	private String GetGCMRegApiURL()
	{
		/* デフォルトではAppManagerのドメインを指定してください */
		return GetAppManagerServerDoamin() +
				"/api/v1/android/devices";
	}
	
	/**
	 * 強制アプデ＆アップデートJSONをセットする
	 * 本メソッドにてhttp://の完全パスを指定してください
	 * @param strJsonURL
	 */
	public void SetVersionUpInfoJsonURL(String strJsonURL)
	{
		// A non-empty value takes priority in GetForceUpdateInfoApiURL, which is read only when
		// the background task runs.
		mstrVersionUpJsonURL = strJsonURL;
	}
	
	/**
	 * 強制アプデ＆アップデート用JSONのURL取得
	 * @return パス
	 */
	private String GetForceUpdateInfoApiURL()
	{
		/* デフォルトではAppManagerのドメインを指定してください */
		return (mstrVersionUpJsonURL.length() > 0) ?
				mstrVersionUpJsonURL :
					(!GetAppKonetaDoamin().isEmpty() ?
							GetAppKonetaDoamin() + "json/versionup.json" :
							GetAppManagerServerDoamin() +
				"/api/v1/android/devices");
	}
	
	
	/**
	 * ローカル通知のjsonをセットする
	 * 本メソッドにてhttp://の完全パスを指定してください
	 * @param strJsonURL
	 */
	public void SetLocalNotifiationJsonURL(String strJsonURL)
	{
		// A non-empty value takes priority over the domain-derived
		// ".../json/localnotification.json" path.
		mstrLocalNotificationJsonURL = strJsonURL;
	}
	
	/**
	 * ローカル通知用JSONのURL取得
	 * @return パス
	 */
	private String GetLocalNotifiationApiURL()
	{
		/* デフォルトではAppManagerのドメインを指定してください */
		return (mstrLocalNotificationJsonURL.length() > 0) ?
				mstrLocalNotificationJsonURL :
					(!GetAppKonetaDoamin().isEmpty() ?
							GetAppKonetaDoamin() + "json/localnotification.json" :
							GetAppManagerServerDoamin() +
				"/api/v1/android/devices");
	}
	
	
	/**
	 * このプロジェクのGCMSenderIDを指定してください
	 * @return GCMSenderID
	 */
	abstract public String GetGCMSenderID();

	/**
	 * このプロジェクの利用しているJSON等のホストドメインを指定してください
	 * @return ホストドメイン
	 */
	abstract public String GetAppKonetaDoamin();

	
	/**
	 * このプロジェクのアプリ管理アプリサーバーのホストドメインを指定してください
	 * @return アプリ管理アプリドメイン
	 */
	abstract public String GetAppManagerServerDoamin();

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Paired with StopTimer in onStop, so the parent's timer is halted while stopped and
		// started again on return.
		StartTimer();
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		StopTimer();
	}

	@Override
	public void onDestroy()
	{
		if (mcsGCM != null)
		{
			mcsGCM.onDestroy(this.getApplicationContext());
		}

		if (masyncVersionUp != null)
		{
			// Cancelling with interrupt means AsyncTask skips onPostExecute, so no dialog is shown
			// against a destroyed activity.
			masyncVersionUp.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * 通信系Task終了時のチェック
	 */
	@Override
	public final void StartNextActivity()
	{
		if(isReady())
		{
			// Timeout or a finished fetch are alternatives; both also require isReady() above and
			// a clear info dialog flag below.
			if((mbTimeOut) ||
					((masyncVersionUp != null) &&
							(masyncVersionUp.getStatus() == AsyncTask.Status.FINISHED)))
			{
				// インフォダイアログ表示中はつぎにすすめない
				if(!mcsRPre.GetPreferencesBoolean(
						"pre_key_info_dialog_disp_flag", false))
				{
					// Stops the timer before the subclass hook runs and the activity finishes.
					StopTimer();
					onSplashFinishProcess();
					finish();
				}
			}
		}
	}
	
	/**
	 * Splashに必要な情報セットが正しく行われているか確認する
	 * debuggableの場合のみエラー表示する
	 */
	public void CheckBaseSplashInfo()
	{
		PackageManager pm = null;
		PackageInfo info = null;
		boolean bOK = false;
		
		if (RAppManager.IsDebuggable(getApplicationContext()))
		{
			// Each missing item appends one line to this text. At the end a single long toast
			// shows all of them; nothing is thrown.
			String strError = "";
			
			// 必要項目はそろっているか確認する
			if(mstrVersionUpJsonURL.length() <= 0 && GetAppKonetaDoamin().isEmpty())
			{
				strError += "強制アプデのURLがセットされていません\n";
			}
			if(mstrLocalNotificationJsonURL.length() <= 0 && GetAppKonetaDoamin().isEmpty())
			{
				strError += "ローカル通知のURLがセットされていません\n";
			}
			
			// Activities, services and receivers are fetched in separate calls because each flag
			// fills only its own array.
			pm = getPackageManager();
			
			// manifest内にActivityが宣言されているか
			// manifest内にServiceが宣言されているか
			try{
				info = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			}catch (NameNotFoundException e){
				info = null;
				e.printStackTrace();
			}

			// The two service checks sit inside this block, so they run only when the activities
			// lookup returned info.
			if(info != null)
			{
				ActivityInfo[] acinfo = info.activities;
				bOK = false;

				if(acinfo != null)
				{
					for(int i = 0; i < acinfo.length; i++)
					{
						if(acinfo[i].name.equals(
								"fenlelin.RLib.RActivity.RNotificationNewsActivity2"))
						{
							bOK = true;
							break;
						}
					}
				}

				if(!bOK)
				{
					strError += "fenlelin.RLib.RActivity.RNotificationNewsActivity2 が宣言されてないです\n";
				}

				try{
					info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SERVICES);
				}catch (NameNotFoundException e){
					e.printStackTrace();
				}

				// svinfo is null when no services are returned, so each loop below checks for null
				// first.
				ServiceInfo[] svinfo = info.services;
				bOK = false;
				if(svinfo != null)
				{
					for(int i = 0; i < svinfo.length; i++)
					{
						if(svinfo[i].name.equals(
								"fenlelin.RLib.RService.RLocalNotificationService"))
						{
							bOK = true;
							break;
						}
					}
				}
				
				if(!bOK)
				{
					strError += "fenlelin.RLib.RService.RLocalNotificationService"
							+ "が宣言されてないです\n";
				}

				bOK = false;
				if(svinfo != null)
				{
					for(int i = 0; i < svinfo.length; i++)
					{
						if(svinfo[i].name.equals(
								"fenlelin.RLib.RGCM.RGCMIntentService"))
						{
							bOK = true;
							break;
						}
					}
				}
				
				if(!bOK)
				{
					strError += "fenlelin.RLib.RGCM.RGCMIntentService"
							+ "が宣言されてないです\n";
				}
			}
			
			// manifest内にReceiverが宣言されているか
			try{
				// info is reset to null on failure so the receiver checks are skipped rather than
				// reusing the earlier result.
				info = pm.getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS);
			}catch (NameNotFoundException e){
				info = null;
				e.printStackTrace();
			}

			if(info != null)
			{
				ActivityInfo[] acinfo = info.receivers;
				bOK = false;
				
				if(acinfo != null)
				{
					for(int i = 0; i < acinfo.length; i++)
					{
						if(acinfo[i].name.equals(
								"fenlelin.RLib.RBroadcastReceiver.RDelayNotificator"))
						{
							bOK = true;
							break;
						}
					}
				}

				if(!bOK)
				{
					strError += 
							"fenlelin.RLib.RBroadcastReceiver.RDelayNotificator"
							+ " が宣言されてないです\n";
				}
				

				bOK = false;
				if(acinfo != null)
				{
					for(int i = 0; i < acinfo.length; i++)
					{
						if(acinfo[i].name.equals(
								"fenlelin.RLib.RGCM.RGCMReceiver"))
						{
							bOK = true;
							break;
						}
					}
				}

				if(!bOK)
				{
					strError +=
							"fenlelin.RLib.RGCM.RGCMReceiver"
							+ " が宣言されてないです\n";
				}
			}

			
			// The toast appears only in debuggable builds, and only when at least one check
			// failed.
			if(strError.length() > 0)
			{
				Toast.makeText(this,
						strError, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * スプラッシュ終了時に実行する処理をここにかく
	 */
	abstract public void onSplashFinishProcess();
	
	/**
	 * 開発者がSplashで実行したい初期化処理（通信除く）などは別途、isReadyに定義する
	 * 定義し終えていて次の遷移にすすめよければtrueを返す
	 * 
	 * @return trueなら次のActivityへ
	 */
	abstract public boolean isReady();
	
	
	/**
	 * 強制アプデ情報を取得し、アップデート案内を行う
	 */
	public class AsyncVersionUpInfo extends RBaseAsyncTask<String, Void, Boolean>
	{
		/**
		 * Filled in the background and later read by onPostExecute and the dialog listeners. It
		 * stays null when offline or when fetching or parsing throws.
		 */
		private DocUpdateInfo mdDoc = null;
		
		/*
		 * (非 Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// With no network mdDoc stays null, so the task returns false and no prompt appears.
			if (RDeviceManager.isNetWorkConnected(mcsActivity.getApplicationContext()))
			{
				try
				{
					HttpRequest httpRequest = new HttpRequest();
					mdDoc = JSONPerser.PerserUpdateInfo(
							httpRequest.GetForceUpdateInfo(
									mcsActivity.getApplicationContext(),
									GetForceUpdateInfoApiURL()));
				}
				catch (Exception e)
				{
					// Any failure is treated as "no update info", which yields false.
					mdDoc = null;
				}
			}

			boolean bUpdate = false;
			if (mdDoc != null)
			{
				if (mdDoc.mbEnable == true)
				{
					// For leading types a date is chosen once and stored, so later launches reuse
					// it. If the stored time is still in the future, a notification is scheduled
					// for it instead of prompting.
					if (mdDoc.mstrUpdateType.equals(FORCE_TYPE_LEADING)
							|| mdDoc.mstrUpdateType.equals(FORCE_TYPE_FORCE_LEADING)) {

						RPreferences csRPre = new RPreferences(mcsActivity,
								"preRLibIgnis",
								Context.MODE_PRIVATE);
						
						long lastLeadingTimeMill = csRPre.GetPreferencesLong(
								"pre_key_force_update_timemill", 0);

						// 0 means no date stored yet. If choiceLeadingDate returns null
						// (unparseable base date), nothing is stored and the value stays 0.
						// currentTimeMillis is then greater than 0, so the prompt shows at once.
						if (lastLeadingTimeMill == 0) {
							Date forceUpdateDate = choiceLeadingDate(mdDoc);

							if (forceUpdateDate != null) {
								lastLeadingTimeMill = forceUpdateDate.getTime();
								csRPre.SetPreferencesLong("pre_key_force_update_timemill",
										lastLeadingTimeMill);
							}
						}

						if (System.currentTimeMillis() > lastLeadingTimeMill) {
							bUpdate = true;
						} else {
							setNotificationAlarm(lastLeadingTimeMill);
						}
					}
					else
					{
						// 旧型式とみなす
						if (TextUtils.isEmpty(mdDoc.mstrNewVersion) == true)
						{
							// Types other than the two leading ones use version comparison, and an
							// empty new version never prompts.
							bUpdate = false;
						}
						else if (hasUpdate() == true)
						{
							bUpdate = true;
						}
					}
				}
			}

			return bUpdate;
		}

		/**
		 * Builds the notification from the app icon, the app label and the JSON message, with the
		 * launch intent as target. The same resource id is used to create and to send it.
		 */
		private void setNotificationAlarm(long triggerAtTime) {
			// アプリケーションに定義されているアイコンを取得
			ApplicationInfo applicationInfo = getApplicationInfo();
			int iconId = applicationInfo.icon;

			// アプリケーションに定義されているタイトル文字列を取得
			PackageManager packageManager = getPackageManager();
			CharSequence title = applicationInfo.loadLabel(packageManager);

			// JSONに定義されているメッセージを取得
			CharSequence message = mdDoc.mstrMessage;

			// Intentを生成し、通知発火時に起動するアプリケーション(Activity)を指定
			String packageName = getPackageName();
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

			Notification notification =
					RDelayNotificator.createNotification(
							getApplicationContext(),
							R.id.id_notification_force_update,
							iconId, message, title, message, intent);

			RDelayNotificator.sendNotifcationAtTime(
					getApplicationContext(), R.id.id_notification_force_update,
					notification, triggerAtTime);
		}

		/**
		 * アップデートがあるかどうか
		 * @return
		 */
		private boolean hasUpdate()
		{
			// If the package lookup fails, nowVersionName stays "" and is compared as such.
			boolean bUpdate = false;
			PackageInfo packageInfo = null;
			PackageManager packageManager = mcsActivity.getPackageManager();
			String nowVersionName = "";

			try
			{
				packageInfo = packageManager.getPackageInfo(mcsActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
				nowVersionName = packageInfo.versionName;
			}
			catch(NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			RVersionName currVersion = new RVersionName(nowVersionName);
			RVersionName newVersion = new RVersionName(mdDoc.mstrNewVersion);

            /*
             * 1.0.0.1 < 1.0.1.0
             * 1.0.0.0 < 1.1.0.0
             * 1.1.0.1 < 1.2.0.0
             * 1.0.2.0 < 2.0.0.0
             */
			if (currVersion.compareTo(newVersion) < 0) {
				// アップデート案内のみのばあい3回に1回だけ表示(以後表示しないを選択したバージョンは表示しない)

				if (mdDoc.mstrUpdateType.equals(FORCE_TYPE_UPDATE))
				{
					// Only plain versionup is throttled here; any other non-leading type prompts
					// every time the server version is newer.
					mcsRPre = new RPreferences(
							mcsActivity,
							"preRLibIgnis",
							Context.MODE_PRIVATE);
					
					String strIgoNoDispVersion =
							mcsRPre.GetPreferencesStr(
							"pre_key_update_igo_no_disp_version", "");

					RVersionName igoDispVersion = new RVersionName(strIgoNoDispVersion);
					// A version the user chose to skip returns false before the counter is
					// touched.
					if (igoDispVersion.compareTo(newVersion) == 0)
					{
						return bUpdate;
					}

					// The counter is incremented and saved before the test. Starting at 0,
					// launches 1, 4, 7… give 1 modulo 3 and prompt, while 2, 3, 5, 6 do not.
					// "Don't show again" resets it to 0.
					int nKidouCount =  mcsRPre.GetPreferencesInt(
							"pre_key_update_disp_count", 0);
					mcsRPre.SetPreferencesInt(
							"pre_key_update_disp_count", ++nKidouCount);

					if(nKidouCount % 3 == 1)
					{
						bUpdate = true;
					}
				}
				else
				{
					// 強制アップデートの時
					bUpdate = true;
				}
			}

			return bUpdate;
		}

		/**
		 * Jsonを基に、リーディングのサンプリングをする
		 * @param doc
		 * @return
		 */
		private Date choiceLeadingDate(DocUpdateInfo doc) {
			// 基準日
			Date baseDate = RDateUtils.parse("yyyy-MM-dd HH:mm:ss", doc.mstrForceLeadingDayBase);
			// Without a parseable base date no candidates exist and null is returned.
			if(baseDate != null)
			{
				RWeightedRandom<Long> weightedRondom = new RWeightedRandom<>();

				// 86,400,000 ms, which fits in an int; ONE_DAY * i is computed as long because
				// ONE_DAY is long.
				final long ONE_DAY = 24 * 60 * 60 * 1000;

				// For mnForceLeadingDay = 3 the candidates are base, base+1 day and base+2 days,
				// with weights 3, 4 and 5, so later days carry larger weights.
				for(int i = 0; i < doc.mnForceLeadingDay; ++i) {
					long day = baseDate.getTime() + ONE_DAY * i;
					int weight = doc.mnForceLeadingDay + i;

					weightedRondom.add(day, weight);
				}

				return new Date(weightedRondom.choice());
			}

			return null;
		}
		
		/*
		 * (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean bUpdate)
		{
			// Skips any UI if the activity is already closing.
			if (isFinishing() == true)
			{
				return;
			}

			if(bUpdate != null &&
					bUpdate == true)
			{
				// Holds the splash while the user is prompted; each non-closing choice calls
				// StartTimer again.
				StopTimer();

				if ( mdDoc.mstrDispType.equals(DISP_TYPE_DIALOG))
				{
					showUpdateDialog();
				}
				else if(mdDoc.mstrDispType.equals(DISP_TYPE_DIRECT))
				{
					ROtherIntent.ExecIntentBrowser(mcsActivity, mdDoc.mstrURL);
					
					// The "force" prefix matches force_versionup and force_leading, which close
					// the activity after opening the browser; other types resume the timer.
					if ( mdDoc.mstrUpdateType.startsWith( "force" ) )
					{
						mcsActivity.finish();
					}
					else
					{
						StartTimer();
					}
				}
			}
		}

		private void showUpdateDialog()
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mcsActivity);
			// Not cancelable, so the back key cannot dismiss it and one of the buttons must be
			// chosen.
			alert.setCancelable(false);

			alert.setTitle(mcsActivity.getString(R.string.update_avaliavle));
			alert.setMessage(mdDoc.mstrMessage);

			// Plain versionup offers three buttons (update, don't show again, cancel), and only
			// "update" closes the activity.
			if (mdDoc.mstrUpdateType.equals(FORCE_TYPE_UPDATE))
			{
				alert.setPositiveButton(mcsActivity.getString(R.string.update),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						ROtherIntent.ExecIntentBrowser(mcsActivity, mdDoc.mstrURL);

						mcsActivity.finish();
					}
				});

				alert.setNeutralButton(mcsActivity.getString(R.string.rlib_str_igo_hyoujisinai),
						new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Stores the skipped version that hasUpdate compares against, and zeroes
						// the counter so a later version starts at count 1 and prompts.
						mcsRPre.SetPreferencesStr(
								"pre_key_update_igo_no_disp_version", mdDoc.mstrNewVersion );
						mcsRPre.SetPreferencesInt(
								"pre_key_update_disp_count", 0 ); 
						StartTimer();
					}

				});


				alert.setNegativeButton(mcsActivity.getString(R.string.rlib_str_cancel),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						StartTimer();
					}
				});
			}
			else
			{
				// Other types offer update or cancel. Cancel closes the activity for "force" types
				// and otherwise resumes the timer.
				alert.setPositiveButton(mcsActivity.getString(R.string.update),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						ROtherIntent.ExecIntentBrowser(mcsActivity, mdDoc.mstrURL);

						mcsActivity.finish();
					}
				});

				alert.setNegativeButton(mcsActivity.getString(R.string.rlib_str_cancel),
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if ( mdDoc.mstrUpdateType.startsWith( "force" ) )
						{
							mcsActivity.finish();
						}
						else
						{
							StartTimer();
						}
					}
				});
			}

			alert.show();
		}
	}
}
