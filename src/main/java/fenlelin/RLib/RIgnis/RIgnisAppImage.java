/*
 * Shows cross-promotion app images in ImageViews, taking the PNG files from the package image
 * directory, and makes a tap launch the promoted app or open a URL. RIgnisDownloadAppImage saves a
 * fallback package and URL, then runs a background task. That task fetches JSON, stores each
 * entry's title, package and URL in the "preRLibIgnis" preferences, and starts one download task
 * for each entry whose version is newer than the stored one. Download tasks share one lock, so
 * their file copies and preference writes run one at a time. The display and click paths read only
 * those files and preferences, so the preferences are the state that links downloading to display.
 */
package fenlelin.RLib.RIgnis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RExceptions.RActivityNotFoundException;
import fenlelin.RLib.RFileOperater;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RIgnis.Doc.DocAppImageInfo;
import fenlelin.RLib.RIgnis.innerLib.JSONPerser;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPreferences;

/**
 * クロスプロモ用 App画像を表示クラス
 */
public class RIgnisAppImage {
	/** アプリ画像表示タイプ 通常 */
	public static final int APP_IMAGE_TYPE_ON = 0;
	/** アプリ画像表示タイプ グレースケール */
	public static final int APP_IMAGE_TYPE_OFF = 1;
	/** アプリ画像表示タイプ NEW画像 */
	public static final int APP_IMAGE_TYPE_NEW = 2;
	
	
	/** Context */
	private Context mcsContext = null;
	/** PreferenceManager */
	private RPreferences	mcsRPre = null;

	/** JSON取得先URL */
	private String mstrJsonURL = "";
	
	/** iMage画像 非同期DLクラス */
	private RAsyncAppImage masyncDownload = null;
	/** Httpクラス Jsonデータダウンロード用*/
	private RHttpRequest mHttpRequest = null;
	
	/**
	 * Every RAsyncDownloadAppImage synchronizes on this object, so only one of them copies files
	 * and writes the version keys at a time.
	 */
	private Object m_csObjLock = new Object();

	public RIgnisAppImage(Context csContext) {
		mcsContext = csContext;
		
		// Per-placement keys are a prefix plus "_" and the ID (for example
		// "pre_key_ignis_app_image_url_3"); the two default keys carry no ID.
		mcsRPre 	= new RPreferences(mcsContext, "preRLibIgnis", Context.MODE_PRIVATE);
		mHttpRequest	= new RHttpRequest();
	}

	/**
	 * ImageViewにCrossPromoッションアプリのイメージを設定する。<br>
	 * 指定したnIDのアプリイメージがなければデフォルト画像を設定する。
	 * 
	 * @param iv		 					IMAGEVIEWのリソースの配置ID
	 * @param nID 							配置ID
	 * @param bPress 						押下したかのフラグ
	 * @param nDefalutResorceID	デフォルト画像　指定したnIDのDLがない場合の画像 
	 */
	public void SetAppImage(ImageView iv, int nID, boolean bPress, int nDefalutResorceID){
		
		// Presence is judged only by the OFF file. If decoding gives null, for example after an
		// IOException, the default resource is shown instead.
		Bitmap bmp = IsExistImage(nID) ? RIgnisGetBitmapAppImage(nID, bPress) : null;
		if(bmp != null) {
			iv.setImageBitmap(bmp);
		} else {
			iv.setImageResource(nDefalutResorceID);
		}
		
		
		// The tag carries the ID to OnClickAppImage, which reads it back to pick the package and
		// URL for this placement.
		iv.setTag( Integer.valueOf(nID) );
		iv.setOnClickListener(new OnClickAppImage() );
	}
	
	/**
	 * 対象IDに該当するアプリ画像を指定フラグに応じて返す
	 * 
	 * @param nID			 			配置ID
	 * @param	bPress 						押下したかのフラグ
	 * @return Bitmap型のアプリ画像
	 */
	private Bitmap RIgnisGetBitmapAppImage(int nID, boolean bPress) {
		
      //  read file 読み込みー
		Bitmap 			bmp	= null;
		try {
			int nImageType = APP_IMAGE_TYPE_OFF;
			
			// Variant choice traced: flag true and not pressed gives NEW, flag true and pressed
			// gives OFF, flag false and pressed gives ON, flag false and not pressed gives OFF.
			if(mcsRPre.GetPreferencesBoolean( String.format( "pre_key_ignis_app_image_disp_flag_%d", nID ) , false )) {
				nImageType = (bPress) ? APP_IMAGE_TYPE_OFF : APP_IMAGE_TYPE_NEW;
			} else {
				nImageType = (bPress) ? APP_IMAGE_TYPE_ON : APP_IMAGE_TYPE_OFF;
			}
			
			InputStream is = new RFileOperater( mcsContext.getApplicationContext() ).GetInputStream(
					RFileOperater.GetImageFileDirPathInPackage(mcsContext),
						GetAppImageFileName(nID, nImageType));
			bmp = BitmapFactory.decodeStream( is );
			// An IOException from opening or closing the stream is printed, and the method returns
			// whatever bmp held at that point, null if the throw came before decoding.
			is.close();
		} catch(IOException e){
			// 例外処理
			e.printStackTrace();
		}
		
		
		return bmp;
	}
	
	/**
	 * 対象のIDのイメージが存在するかどうか
	 * @param nID
	 * @return true:存在する　false:存在しない
	 */
	public boolean IsExistImage(int nID) {
		// For ID 3 this checks "<image dir>/ignis_app_image_off_3.png"; the ON and NEW files are
		// not checked.
		File csFile= new File( RFileOperater.GetImageFileDirPathInPackage(mcsContext) + "/" + GetAppImageFileName(nID, APP_IMAGE_TYPE_OFF));
		return csFile.exists();
	}
	
	/**
	 * JSONに設定されたファイルを非同期で一斉DL
	 * @param strJsonURL			JSON送信先
	 * @param strDefPackageName	指定アプリがない場合・取得に失敗した場合に利用するアプリのパッケージ名
	 * @param strDefURL			指定URLへアクセスできない場合や取得に失敗した場合に利用するURL
	 */
	public void RIgnisDownloadAppImage(String strJsonURL, String strDefPackageName, String strDefURL) {
		
		// The fallbacks are saved before the task starts, so a tap can still use them when the
		// JSON fetch or the image downloads fail.
		mcsRPre.SetPreferencesStr( "pre_key_ignis_app_image_default_package_name", strDefPackageName );
		mcsRPre.SetPreferencesStr( "pre_key_ignis_app_image_default_url", strDefURL );
		
		// Read later by GetJSONAppImageInfo on the background thread, so it must be set before
		// execute().
		mstrJsonURL = strJsonURL;
		
		// Each call replaces the field with a new task, so Cancel only reaches the latest one.
		masyncDownload = new RAsyncAppImage();
		masyncDownload.execute();
	}
		
	/**
	 * JSONデータを取得<p>
	 * 
	 * GETでの接続＜－レスポンスをStringで取得
	 * @param csContext
	 * @return レスポンスBODYをStringにしたもの
	 */
	public String GetJSONAppImageInfo(Context csContext) {
		// Uses mstrJsonURL, which stays "" until RIgnisDownloadAppImage has been called.
		DocRHttpRequest		dRequest	= new DocRHttpRequest(csContext, mstrJsonURL , null , null);
		DocRHttpResponse	dRespons	= mHttpRequest.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);

		return mHttpRequest.GetStringFromResponseInfo(dRespons);
	}
	
	/**
	 * DLをキャンセルさせる。
	 *
	 */
	public void Cancel() {
		if(masyncDownload != null) {
			// cancel(false) does not interrupt a running thread. The JSON task only stops at its
			// isCancelled checks, and download tasks it has already started are not cancelled.
			masyncDownload.cancel(false);
		}
	}
	
	/**
	 * AppImageのファイル名を取得
	 * 
	 * @param	nID			基本テーブルリファレンスID
	 * @param  nImageType	取得タイプ
	 * @return String 	対象情報のファイル名
	 */
	private String GetAppImageFileName(int nID, int nImageType) {
		
		String strFileName = "";
		
		// A type outside the three constants leaves the name "", so a caller's path would end at
		// the directory.
		switch(nImageType) {
			case APP_IMAGE_TYPE_OFF:
				strFileName = String.format("ignis_app_image_off_%d.png", nID);
				break;
				
			case APP_IMAGE_TYPE_ON:
				strFileName = String.format("ignis_app_image_on_%d.png", nID);
				break;
				
			case APP_IMAGE_TYPE_NEW:
				strFileName = String.format("ignis_app_image_new_%d.png", nID);
				break;
				
		}

		return strFileName;
	}
	// ---------------------------------------- イベントクラス ---------------------------------------------------------------------------------------------------
	/**
	 * アプリ画像押下処理
	 *
	 */
	private class OnClickAppImage implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Assumes the tag is the Integer set by SetAppImage; any other tag would throw here.
			int nID = ((Integer)v.getTag()).intValue();
			// このIDの画像がなければデフォルトの遷移先を使う
			boolean bDefault = !IsExistImage(nID);
			
			// The key has no placeholder, so the ID argument is ignored and the same default key
			// is read for every placement.
			String strPackageName	= mcsRPre.GetPreferencesStr(String.format("pre_key_ignis_app_image_default_package_name", nID) , "" );
			// A stored per-ID package overrides the default only when the OFF image exists and the
			// value is non-empty. For example, ID 5 with no OFF file uses the default package and
			// URL even if per-ID keys are stored.
			if(bDefault == false && mcsRPre.GetPreferencesStr( String.format("pre_key_ignis_app_image_package_name_%d", nID) ,"" ).length() > 0) {
				strPackageName	= mcsRPre.GetPreferencesStr(String.format("pre_key_ignis_app_image_package_name_%d", nID) , "" );
			}
			
			String strURL			= mcsRPre.GetPreferencesStr(String.format("pre_key_ignis_app_image_default_url", nID), "");
			if(bDefault == false && mcsRPre.GetPreferencesStr( String.format("pre_key_ignis_app_image_url_%d", nID) ,"" ).length() > 0) {
				strURL			= mcsRPre.GetPreferencesStr(String.format("pre_key_ignis_app_image_url_%d", nID), "");
			}
			
			// An empty package goes straight to the browser. A package that is not installed, or
			// an activity that cannot be started, also falls back to strURL.
			if(strPackageName.length() > 0) {
				PackageManager packageManager = mcsContext.getPackageManager();
				try{
					PackageInfo activityInfo = packageManager.getPackageInfo(strPackageName, PackageManager.GET_ACTIVITIES);
					ROtherIntent.ExecIntentOtherApp(mcsContext, activityInfo);
					
				} catch (PackageManager.NameNotFoundException e) {
					// 予め指定したURLを開く
					ROtherIntent.ExecIntentBrowser(mcsContext, strURL);
					e.printStackTrace();
				} catch (RActivityNotFoundException e) {
					// 予め指定したURLを開く
					ROtherIntent.ExecIntentBrowser(mcsContext, strURL);
					e.printStackTrace();
				}
			} else {
				// 予め指定したURLを開く
				ROtherIntent.ExecIntentBrowser(mcsContext, strURL);
			}
		}
	}
	/**
	 * アプリイメージの非同期DL処理
	 *
	 */
	private class RAsyncAppImage extends	AsyncTask<String, Void, Integer> {

		/**
		 * コンストラクタ
		 */
		public RAsyncAppImage() {
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			int		nRet 	= 0;
			// Without a network connection nothing is fetched, and -1 is returned.
			if(RDeviceManager.isNetWorkConnected(mcsContext.getApplicationContext())) {

				// JsonデータのDL
				String strJSON = GetJSONAppImageInfo(mcsContext.getApplicationContext());
				// Cancellation is first checked only after the blocking JSON fetch has returned.
				if(isCancelled() == true ) {
					// 処理解除
					nRet = -1;
					return nRet;
				}
				
				// A null or empty response returns 0 and leaves files and preferences unchanged.
				if(strJSON!= null && strJSON.length() > 0) {
					// パースする
					ArrayList<DocAppImageInfo> aryTmp = JSONPerser.PerserAppImageInfo(strJSON);

					// パースしたものから画像DL
					for(int nIndex = 0; nIndex < aryTmp.size(); nIndex++ ) {
						// Title, package and URL are written for every entry even when its version
						// is unchanged, so link targets update without downloading the images
						// again.
						DocAppImageInfo dDoc = aryTmp.get(nIndex);
						
						// DL先データの設定
						mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_title_%d",dDoc.mnID), dDoc.mstrTitle );
						mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_package_name_%d",dDoc.mnID), dDoc.mstrPackageName );
						mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_url_%d",dDoc.mnID), dDoc.mstrURL );
						
						//　更新チェック
						if(dDoc.mnVersion > mcsRPre.GetPreferencesInt(String.format("pre_key_ignis_app_image_version_%d",dDoc.mnID), 0)) {
							//イメージのDL
							if(isCancelled() == true ) {
								// 処理解除
								nRet = -1;
								return nRet;
							}
							// The version is checked here only to avoid starting needless tasks.
							// The download task checks it again under the lock, because an earlier
							// task for the same ID may have saved it already. For example, stored
							// 2 and JSON 3 starts a task; after that task saves 3, a repeat check
							// finds 3 > 3 false.
							RAsyncDownloadAppImage async = new RAsyncDownloadAppImage(dDoc);
							async.execute();
						}
					}
				}
			} else {
				nRet = -1;
			}
			
			return nRet;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(isCancelled() == true ) {
			}
		}
		
		protected void onProgressUpdate(Integer... progress) {
		}
		
		protected void onCancel(Integer result ) {
		}
	}
	
	/**
	 * アプリイメージの非同期DL処理
	 *
	 */
	private class RAsyncDownloadAppImage extends	AsyncTask<String, Void, Integer> {
		/**
		 * The parsed JSON entry; its ID, version, three image URLs, title, package and URL are
		 * used below.
		 */
		DocAppImageInfo mdDoc = null;
		/**
		 * コンストラクタ
		 * @param dDoc		DLするアプリイメージ情報
		 */
		public RAsyncDownloadAppImage( DocAppImageInfo dDoc) {
			mdDoc = dDoc;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			int 	nRet 	= 0;
			if(RDeviceManager.isNetWorkConnected(mcsContext.getApplicationContext())) {
				
				// Holding the lock across both the check and the write stops two tasks for one ID
				// from downloading the same version twice.
				synchronized (m_csObjLock)	// 資源を共有しているImgDL処理を排他処理をする
				{
					try {
						// DLファイルのバージョンを照合 サーバーの最新バージョンよりも低い場合処理を開始する
						if(mdDoc.mnVersion > mcsRPre.GetPreferencesInt(String.format("pre_key_ignis_app_image_version_%d",mdDoc.mnID), 0)) {
							//イメージのDL
							// ON画像取得
							new RFileOperater( mcsContext.getApplicationContext() ).CopyFileFromWeb(
									mdDoc.mstrImageON, 
									RFileOperater.GetImageFileDirPathInPackage(mcsContext), 
									GetAppImageFileName(mdDoc.mnID, APP_IMAGE_TYPE_ON)
								);	
							
							// The OFF copy is the file IsExistImage tests, so once it exists the
							// ID counts as present, even before the NEW copy finishes.
							new RFileOperater( mcsContext.getApplicationContext() ).CopyFileFromWeb(
									mdDoc.mstrImageOFF, 
									RFileOperater.GetImageFileDirPathInPackage(mcsContext), 
									GetAppImageFileName(mdDoc.mnID, APP_IMAGE_TYPE_OFF)
								);	
							
							new RFileOperater( mcsContext.getApplicationContext() ).CopyFileFromWeb(
									mdDoc.mstrImageNEW, 
									RFileOperater.GetImageFileDirPathInPackage(mcsContext), 
									GetAppImageFileName(mdDoc.mnID, APP_IMAGE_TYPE_NEW)
								);

							// リファレンスIDとバージョンとアプリ名とURLを保存する
							mcsRPre.SetPreferencesInt( String.format("pre_key_ignis_app_image_version_%d",mdDoc.mnID), mdDoc.mnVersion );
							// The version above is written only after all three copies return
							// without an exception. A failed copy therefore leaves the old
							// version, and the next run retries that ID.
							mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_title_%d",mdDoc.mnID), mdDoc.mstrTitle );
							mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_package_name_%d",mdDoc.mnID), mdDoc.mstrPackageName );
							mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_url_%d",mdDoc.mnID), mdDoc.mstrURL );
							mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_on_%d",mdDoc.mnID), mdDoc.mstrImageON );
							mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_off_%d",mdDoc.mnID), mdDoc.mstrImageOFF );
							mcsRPre.SetPreferencesStr( String.format("pre_key_ignis_app_image_new_%d",mdDoc.mnID), mdDoc.mstrImageNEW );
						}
					} catch (FileNotFoundException e) {
						// Each exception is printed and the task still returns 0, so the result
						// does not show a failed download.
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			} else {
				// Without a network connection the task returns -1 and leaves the stored version
				// unchanged, so the next run tries again.
				nRet = -1;
			}
			
			return nRet;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(isCancelled() == true ) {
			}
		}
		
		protected void onProgressUpdate(Integer... progress) {
		}
		
		protected void onCancel(Integer result ) {
		}
	}
}
