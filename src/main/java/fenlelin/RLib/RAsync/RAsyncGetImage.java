/*
 * Downloads an image whose URL is the String tag of an ImageView, caches it either in the shared
 * RImageCache or as a file under the external cache directory, and then shows it from that cache
 * on the main thread. The tag is captured in the constructor. IsCheckImageChange compares it with
 * the view's current tag so that a reused view is not overwritten. onPreExecute swaps the view for
 * the progress bar. doInBackground fetches over HTTP only on a cache miss, and onPostExecute
 * restores the view, posts an empty message to the handler and loads the bitmap back from the
 * cache. SetThumbnailFlag and SetResizeWidth must be called before execute() to take effect.
 */
package fenlelin.RLib.RAsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RFileOperater;
import fenlelin.RLib.RFilePath;
import fenlelin.RLib.RImageCache;

/********
 * 非同期でWebから画像を取得し、指定したImageViewに設定する
 *
 * どのように非同期で実行されるかの例
 * 　1. execute()メソッド呼び出し
 * 　2. onPreExecute()メソッド実行（メインスレッド）
 * 　3. publishProgress()メソッドの呼び出し
 * 　4. onProgressUpdate()メソッドの実行（メインスレッド）
 * 　5. doInBackground()メソッドの終了
 * 　6. onPostExecute()メソッドの実行（メインスレッド）
 */
public class RAsyncGetImage extends AsyncTask<String,Integer,Integer> {

//****<Static(Const)>******************************************************************************

	/** 画像のキャッシュ方法： メモリーに保持 */
	public static final int CACHE_MODE_MEMORY = 0;
	/*** 画像のキャッシュ方法：  ローカルストレージにファイルとして保持*/
	public static final int CACHE_MODE_FILE = 1;

 	/**動作中のこのクラスのタスクの数*/
	private static final AtomicInteger m_nCount = new AtomicInteger();

//****<Variable>***********************************************************************************
	/***表示するImageViewオブジェクト*/
	private ImageView m_ivImage = null;
	/*** 非同期処理中の表示用ProgressBarオブジェクト*/
	private ProgressBar m_pbProgress = null;
	/***イメージのキャッシュモード*/
	private int m_nCacheMode = CACHE_MODE_MEMORY;
	/***Context*/
	private Context mcsContext = null;
	/***画像表示時に指定するタグ*/
	private String mstrTag = "";
	/***メッセージハンドル*/
	private Handler m_hHandle = null;
	/***画像のリサイズ幅(-1:指定なし)*/
	private int mnResizeWidth = -1;
	/***サムネール画像取得フラグ*/
	private boolean mbThumbnail = false;
//****<Variable>***********************************************************************************


//****<Method>*************************************************************************************
	/**
	 * Webから取得したイメージを表示するImageView名と動作中の表示用ProgressBar名をコンストラクタとして指定する
	 * @param iv 表示するImageView名
	 * @param pb 終了まで表示するProgressBar名
	 * @param nCacheMode キャッシュ方法
	 * @param hHandle 完了時に呼び出すメッセージハンドル
	 */
	public RAsyncGetImage(Context csContext,ImageView iv,ProgressBar pb,int nCacheMode,Handler hHandle){
		m_ivImage = iv;

		// iv must be non-null and its tag a String or null, otherwise this line throws; the
		// captured tag is the URL this task is bound to.
		mstrTag = (String)m_ivImage.getTag();

		mcsContext = csContext;
		m_nCacheMode = nCacheMode;

		// A null handler or progress bar leaves the field null, and onPreExecute and onPostExecute
		// then skip that part.
		if (hHandle != null) m_hHandle = hHandle;
		if (pb != null) m_pbProgress = pb;
	}

	/**
	 * 現在動作中の該当クラスのインスタンスカウントを返す
	 * @return 動作中の該当クラスのインスタンスカウント
	 */
	public static int GetTaskCount(){
		// Counts tasks currently inside doInBackground, because each return path there decrements
		// what its start incremented.
		return m_nCount.get();
	}

	/**
	 * サムネール画像取得フラグ
	 * @param bThumbnail サムネールフラグ
	 */
	public void SetThumbnailFlag(boolean bThumbnail){
		mbThumbnail = bThumbnail;
	}

	/**
	 * 画像のリサイズを指定(-1:指定なし)
	 * @param nResizeWidth 画像のリサイズ(-1:指定なし)
	 */
	public void SetResizeWidth(int nResizeWidth){
		mnResizeWidth = nResizeWidth;
	}

	/**
	 *　メモリにキャッシュされたイメージが存在するかを判別
	 * @param strTag 取得対象のURLである。
	 * @return
	 */
	public static boolean IsCacheExistFromMemory(String strTag){

		boolean bRt = false;
		// The URL is the cache key; any non-null bitmap found under it counts as cached.
		Bitmap csCache = RImageCache.getImage( strTag );

        // キャッシュが取得出来た場合
		if ( csCache != null ) bRt = true;

		return bRt;
	}

	/**
	 * ローカルストレージからのキャッシュ有無を確認する。
	 * @param csContext
	 * @param strURL
	 * @return
	 */
	public static boolean IsCacheExistFromFile(Context csContext,String strURL,boolean bThumbNail){

		File csFile = null;
		// サムネールの場合ファイル名の先頭にＴをつける
		if (bThumbNail){
			// Thumbnails get a "T" before the file name, e.g. cacheDir + "/T" + "a.jpg", so a
			// thumbnail and a full image from the same URL are stored as separate files.
			csFile = new File( 	RFilePath.GetCacheFileDirPathInExtraStrage(csContext, strURL) + "/T" + RFilePath.GetFileNameFromURL(strURL) );
		}
		else{
			csFile = new File( 	RFilePath.GetCacheFileDirPathInExtraStrage(csContext, strURL) + "/" + RFilePath.GetFileNameFromURL(strURL) );
		}

		return csFile.exists();
	}

	/**
	 *　キャッシュされたイメージが存在するかを判別
	 * @param strURL 取得対象のURLである。
	 * @return
	 */
	private static boolean IsCacheExist(Context csContext,String strURL,int nMode,boolean bThumbnail){

		boolean bRt = false;

        // 最初にキャッシュが存在するかを確認
        if ( nMode == CACHE_MODE_MEMORY ){
    		// Any mode other than CACHE_MODE_MEMORY is treated as the file cache.
    		bRt = IsCacheExistFromMemory( strURL );
        }
        else {//CACHE_MODE_FILE
        	String str[] ;
        	str = strURL.split("/");
        	bRt = IsCacheExistFromFile(csContext,strURL,bThumbnail);
        }

		return bRt;
	}

	/**
	 * 非同期で画像データが取得できたら画像キャッシュに追加
	 * 画像サイズリサイズ処理を行う
	 */
	private void SetImageCache( Context csContext,String strURL,int nMode,Bitmap csBitmap ){

		// 指定があればリサイズ
		if (mnResizeWidth != -1){
			// If resizing fails, the error is printed and the unresized bitmap is what gets
			// cached.
			try {

				csBitmap = RDeviceManager.ResizeBmpBitmap(csBitmap, mnResizeWidth);

			}
			//OutOfMemoryError、IOExceptionは無視する
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        // メモリに保持のキャッシュモードの場合
		if ( nMode == CACHE_MODE_MEMORY ){
        	RImageCache.setImage( strURL, csBitmap );
        }
        // ローカルファイルに保持のキャッシュモードの場合
        else{//CACHE_MODE_FILE
        	String str[] ;
        	str = strURL.split("/");

        	RFileOperater csRFile = new RFileOperater(csContext);

                try {

    				// サムネールの場合ファイル名の先頭にＴをつける
                	if (mbThumbnail){
                		// Thumbnails are written at quality 50, full images at 85, to the same
                		// paths that IsCacheExistFromFile and GetImageCache look up.
                		csRFile.BitmapToFile(csBitmap, 	RFilePath.GetCacheFileDirPathInExtraStrage( csContext,strURL ) + "/T"+ RFilePath.GetFileNameFromURL(strURL), 50);
                	}
                	else{
                		csRFile.BitmapToFile(csBitmap, 	RFilePath.GetCacheFileDirPathInExtraStrage( csContext,strURL ) + "/"+ RFilePath.GetFileNameFromURL(strURL), 85);
                	}
                } catch (OutOfMemoryError e) {
        			Log.e("AppInnerメモリエラー！","OutOfMemoryError");
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        csBitmap.recycle();
        csBitmap = null;
	}

	/**
	 * キャッシュより画像を取得する。
	 * @param strURL
	 * @param nMode
	 * @param nDispWidthSize -1の場合はリサイズを行わない
	 * @return
	 */
	public static Bitmap GetImageCache( Context csContext,String strURL,int nMode,boolean bThumbnail,int nDispWidthSize ){
		Bitmap csBitmap = null;

      	// Returns null when nothing is cached, when the file is missing or unreadable, or when
      	// decoding runs out of memory.
      	if ( nMode == CACHE_MODE_MEMORY ){
			// メモリのキャッシュを取得
      		csBitmap = RImageCache.getImage( strURL );
		}
		// ファイルキャッシュの場合は 'CacheDir' から読み込み
		else{//CACHE_MODE_FILE

			File csFile = null;

        	String str[];
        	str = strURL.split("/");

			// サムネールの場合ファイル名の先頭にＴをつける
			if (bThumbnail){
				csFile = new File( RFilePath.GetCacheFileDirPathInExtraStrage( csContext,strURL ) + "/T" + RFilePath.GetFileNameFromURL(strURL) );
			}
			else{
				csFile = new File( RFilePath.GetCacheFileDirPathInExtraStrage( csContext,strURL ) + "/" + RFilePath.GetFileNameFromURL(strURL) );
			}

			FileInputStream csIs;
			try {
				csIs = new FileInputStream(csFile);
				csBitmap = BitmapFactory.decodeStream(csIs);
				csIs.close();

				// 指定があればリサイズ
				if (nDispWidthSize != -1){

					try {
						csBitmap = RDeviceManager.ResizeBmpBitmap(csBitmap, nDispWidthSize);
						}
						//OutOfMemoryError、IOExceptionは無視する
						catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}



			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				//OutOfMemoryErrorは無視する(ロードしない)
			}


		}

		return csBitmap;
	}

	/**
	 * 処理中はImageViewを隠してProgressBarを表示する
	 */
	@Override
	protected void onPreExecute() {
		// ImageViewが無いとき
		if ( IsCheckImageChange() == false ){
			// A changed tag, a null view or a cancelled task leaves the visibility untouched.
			return;
		}

		if ( RAsyncGetImage.this.m_pbProgress != null ){
			RAsyncGetImage.this.m_ivImage.setVisibility(View.GONE);
			RAsyncGetImage.this.m_pbProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ImageViewの画像が更新されたかをチェックする
	 * @return 画像更新判別結果
	 */
	private boolean IsCheckImageChange(){
		// True only when the view exists, its tag still equals the tag captured at construction
		// (null matches null), and the task is not cancelled; e.g. a list row rebound from URL A
		// to URL B yields false.
		boolean bRt = false;

		// ImageViewが無いとき
		if ( RAsyncGetImage.this.m_ivImage == null ) return bRt;
		// ImageViewのイメージが別のものに変更されたとき
		if ( mstrTag == null ? RAsyncGetImage.this.m_ivImage.getTag() != null : mstrTag.equals( RAsyncGetImage.this.m_ivImage.getTag() ) == false ) return bRt;
		// キャンセルされたとき
		if ( isCancelled() == true ) return bRt;

		return  true;
	}

	/**
	 * Runs on a worker thread. It reads the URL from the view's tag rather than from params, and
	 * returns 0 on every path; success is judged afterwards by the cache check in onPostExecute.
	 */
	@Override
	protected Integer doInBackground(String... params) {

		int nRt = 0;

		// 本クラスのカウントアップ
		m_nCount.incrementAndGet();

		// ImageViewが無いとき
		if ( IsCheckImageChange() == false ){
			// 本クラスのカウントダウン
			m_nCount.decrementAndGet();
			return new Integer( nRt );
		}

		// タグが無い場合
		if ( RAsyncGetImage.this.m_ivImage.getTag() == null ){
			// 本クラスのカウントダウン
			m_nCount.decrementAndGet();
			return new Integer( nRt );
		}

		// タグが無い場合
		if ( ((String)RAsyncGetImage.this.m_ivImage.getTag()).length() <= 0 ){
			// 本クラスのカウントダウン
			m_nCount.decrementAndGet();
			return new Integer( nRt );
		}

		String strURL = (String)RAsyncGetImage.this.m_ivImage.getTag();

        // キャッシュが存在するか
   		boolean bCache = RAsyncGetImage.IsCacheExist( RAsyncGetImage.this.mcsContext,strURL ,this.m_nCacheMode,this.mbThumbnail);
   		// The network is used only on a cache miss; if the image is already cached, the task goes
   		// straight to the decrement and returns.
   		if ( bCache == false ){

   			HttpClient csHttpClient = new DefaultHttpClient();

   			try {
   				HttpGet csHttpGet = new HttpGet(strURL);

   			HttpResponse csHttpResponse = csHttpClient.execute(csHttpGet);
       		if ( csHttpResponse == null ){
       			// 本クラスのカウントダウン
       			m_nCount.decrementAndGet();
       			return new Integer( nRt );
       		}
   			// Any status other than 200 returns without caching anything, so onPostExecute will
   			// find no cache and show nothing.
   			if ( csHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK ){
   				// 本クラスのカウントダウン
   				m_nCount.decrementAndGet();
   				return new Integer( nRt );
   			}

   			Bitmap csBitmap = null;

   			try{
   				// decodeStream yields null for data it cannot decode, which skips the caching
   				// step.
   				csBitmap = BitmapFactory.decodeStream(csHttpResponse.getEntity().getContent());


   	   			if ( csBitmap != null ){
   	   				//　キャッシュされたイメージがない場合キャッシュに追加
   	   				SetImageCache( RAsyncGetImage.this.mcsContext,strURL ,this.m_nCacheMode,csBitmap );
   	   				csBitmap.recycle();
   	   				csBitmap = null;
   	   			}

   			} catch (OutOfMemoryError e) {
   				//OutOfMemoryErrorが発生しても無視する(ロードしない)
   			} catch (IllegalArgumentException e) {
   			} catch (IOException e) {
   			} catch (Exception e) {
   			}
       } catch (IllegalArgumentException e) {
       } catch (UnknownHostException e) {
       } catch (Exception e) {
       } catch (OutOfMemoryError e) {
       } finally {
   			// 終了処理
   			csHttpClient.getConnectionManager().shutdown();
   		}
   		}

   		// 本クラスのカウントダウン
   		m_nCount.decrementAndGet();

   		return new Integer( nRt );
   	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// キャッシュされたイメージが存在するか
   		boolean bCache = RAsyncGetImage.this.m_ivImage.getTag() != null
   				&& RAsyncGetImage.IsCacheExist( RAsyncGetImage.this.mcsContext,(String) RAsyncGetImage.this.m_ivImage.getTag() ,this.m_nCacheMode ,this.mbThumbnail);

   		// 取得できなかった場合もProgressBarは消す
   		if ( RAsyncGetImage.this.m_pbProgress != null ){
   			// The progress bar is hidden and the view shown even when nothing was fetched, so the
   			// spinner never stays visible.
   			RAsyncGetImage.this.m_pbProgress.setVisibility(View.GONE);
   			RAsyncGetImage.this.m_ivImage.setVisibility(View.VISIBLE);
   		}

   		// On a miss, neither the handler nor the view is touched.
   		if ( bCache == false ) return;

   		// メッセージハンドラがあれば呼び出し
   		if (m_hHandle != null){
   			// An empty Message is sent before the bitmap is set on the view.
   			Message m = new Message();
   			m_hHandle.sendMessage(m);
   		}


		RAsyncGetImage.this.m_ivImage.setImageBitmap(
				RAsyncGetImage.GetImageCache(RAsyncGetImage.this.mcsContext,
				(String) RAsyncGetImage.this.m_ivImage.getTag(),this.m_nCacheMode,this.mbThumbnail,-1) );
   		return;
   	}
//****<Method>*************************************************************************************
}
