/*
 * Loads a Bitmap for one URL on a loader thread, preferring a cached copy and otherwise
 * downloading it when the network is connected. The cache can live in RImageCache, in a file, or
 * in both. Files go either to the default per-URL cache path or to a directory set with
 * SetRegDirPath, with a "T" prefix for thumbnails. A downloaded image is first stored through
 * SetImageCache, applying the file and memory widths, and is then read back through GetImageCache.
 * That way the display width and the source are handled the same way as for a cache hit. The
 * setters must be called before loading starts.
 */
package fenlelin.RLib.RAsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RFileOperater;
import fenlelin.RLib.RFilePath;
import fenlelin.RLib.RImageCache;
import fenlelin.RLib.RLog;

/**
 * 非同期で画像のダウンロードを行う
 * 画面Viewの変化にも対応
 * 必要に応じてローカルファイル、メモリへキャッシュ
 */
public class RImageDownloader extends AsyncTaskLoader<Bitmap> {
	/** キャッシュモード（メモリ） */
	public static final int CACHE_MODE_MEMORY 		= 0;
	/** キャッシュモード（ファイル） */
	public static final int CACHE_MODE_FILE 		= 1;
	/** キャッシュモード（ファイルとメモリ） */
	public static final int CACHE_MODE_BOTH			= 2;

	/** キャッシュモード */
	private int mnCacheMode = CACHE_MODE_MEMORY;
	/** コンテキスト */
	private Context mcsContext = null;

	/** 画像のURL */
	private String mstrImageURL = "";

	/** ローカルファイル登録時の幅指定 */
	private int mnFileRegImageWidth = -1;
	/** メモリ登録時の幅指定 */
	private int mnMemRegImageWidth = -1;
	/** 表示時の幅指定 */
	private int mnDispWidthSize = -1;
	/** サムネイル */
	private boolean mbThumbnail = false;

	/** ローカルファイル登録時のディレクトリ */
	private String mstrDirPath = "";

	/**
	 * The ImageView is used only for the tag check and is not kept.
	 */
	public RImageDownloader(Context csContext,ImageView iv,int nCacheMode,String strImageURL){
		super(csContext);
		mcsContext = csContext;
		mnCacheMode = nCacheMode;
		mstrImageURL = strImageURL;

		// 画像のチェック
		if (IsCheckImageChange(iv,mstrImageURL) == false){
			// タスク停止
			stopLoading();
			// When the view's tag does not equal the URL, loading is stopped and cancelled at
			// once.
			cancelLoad();
		}
	}

	/**
	 * サムネール処理を行う
	 * @param bThumbnail サムネール有無
	 */
	public void SetThumbnailFlag(boolean bThumbnail){
		mbThumbnail = bThumbnail;
	}

	/**
	 * ローカルファイル保存時の画像サイズを指定する
	 * @param nWidth 画像の幅(-1:指定なし)
	 */
	public void SetFileRegImageSize(int nWidth){
		mnFileRegImageWidth = nWidth;
	}

	/**
	 * メモリ保存時の画像サイズを指定する
	 * @param nWidth 画像の幅(-1:指定なし)
	 */
	public void SetMemRegImageSize(int nWidth){
		mnMemRegImageWidth = nWidth;
	}

	/**
	 * 表示時の画像サイズを変更する
	 * サーバーから直接取得した画像にも有効
	 * @param nWidth 画像の幅
	 */
	public void SetDispImageSize(int nWidth){
		mnDispWidthSize = nWidth;
	}

	/**
	 * ローカルファイルに保存する場合のディレクトリ
	 * デフォルトのキャッシュディレクトリ以外に保存したい場合に設定する
	 * 例）
	 * 		path = /StrageList/[dir-name]/fname.img
	 * @param strDirPath
	 * 			デフォルトは空の文字列である
	 * 			例）アプリ名フォルダに保存
	 * 			RManager.GetAppListFolderPath(csContext,1,1,0)
	 * 表示する時は必ずこのディレクトリを指定すること
	 */
	public void SetRegDirPath( String strDirPath ){
		mstrDirPath = strDirPath;
	}

	/**
	 * 画像の変更有無を判定する
	 * 同じ画像の場合は画像更新をしない
	 * @return
	 */
	private boolean IsCheckImageChange(ImageView iv,String mstrURL){

		boolean bRt = false;

		if ( iv == null ) return bRt;
		if ( iv.getTag() == null ) return bRt;

		// The tag is compared with equals, so it must be the same URL string; a null view or null
		// tag also gives false.
		if ( iv.getTag().equals(mstrURL) == false ) return bRt;

		return  true;
	}

	/**
	 * With an empty directory the path is cacheDir(URL) + "/" or "/T" + file name; otherwise it is
	 * e.g. "/x" + "/T" + "a.jpg" for a thumbnail. strDirPath must not be null.
	 */
	private static File GetRegDirPath( Context csContext,String strImageURL,boolean bThumbnail,String strDirPath ){
		File csFile = null;

		if (strDirPath.isEmpty()){
			// サムネールの場合ファイル名の先頭にＴをつける
			if (bThumbnail){
				csFile = new File( 	RFilePath.GetCacheFileDirPathInExtraStrage(csContext, strImageURL) + "/T" + RFilePath.GetFileNameFromURL(strImageURL) );
			}
			else{
				csFile = new File( 	RFilePath.GetCacheFileDirPathInExtraStrage(csContext, strImageURL) + "/" + RFilePath.GetFileNameFromURL(strImageURL) );
			}
		}
		else{
			// サムネールの場合ファイル名の先頭にＴをつける
			csFile = new File( 	strDirPath + (bThumbnail ? "/T" : "/") + RFilePath.GetFileNameFromURL(strImageURL) );
		}

		return csFile;
	}

	/**
	 * バックグラウンドで処理させる
	 */
	@Override
	protected void onStartLoading() {
		try {
			// forceLoad runs on every start, so each onStartLoading triggers a new
			// loadInBackground instead of reusing an earlier result.
			forceLoad();
		}
		catch (RejectedExecutionException e) {
            // FIXME タスク実行でエラーとなった場合の対応
            RLog.e("RLibrary", "RImageDownloader onStartLoading RejectedExecutionException");
        }
	}

	@Override
	protected void onAbandon() {

	}


	@Override
	public void deliverResult(Bitmap data) {
		super.deliverResult(data);

	}

	@Override
	protected void onStopLoading() {

	}

	@Override
	public Bitmap loadInBackground() {

		Bitmap bmp = null;

        RLog.v("RLibrary",  "RImageDownloader　loadInBackground が呼ばれた");

   		// On a cache miss with no network, null is returned.
   		if ( IsCacheExist(mcsContext,mstrImageURL ,mnCacheMode,mbThumbnail,mstrDirPath) == false ){
			// FIXME サービス化させる場合に注意する
			// ネットワーク接続状態か
			if ( RDeviceManager.isNetWorkConnected( mcsContext ) == true ){
	   			// キャッシュが無いのでサーバーから取得
	   			bmp = GetImageServer( mcsContext,mstrImageURL,this.mnCacheMode, this.mbThumbnail ,mnDispWidthSize );
			}

   		}
   		else{
   			// キャッシュから画像を取得して表示(オフラインでも表示する)
   			bmp = GetImageCache( mcsContext,mstrImageURL ,this.mnCacheMode,this.mbThumbnail,mnDispWidthSize );

   		}

		return bmp;
	}

	@Override
	protected void onReset() {

	}

	/**
	 * キャンセル処理(何もしない)
	 */
	@Override
	public void onCanceled(Bitmap data) {
	}

	/**
	 *　キャッシュされたイメージが存在するかを判別
	 * @param strURL 取得対象のURLである。
	 */
	public static boolean IsCacheExist(Context csContext,String strURL,int nMode,boolean bThumbnail,String strDirPath){

		boolean bRt = false;

        // 最初にキャッシュが存在するかを確認
        if ( nMode == CACHE_MODE_MEMORY ){
    		bRt = IsCacheExistFromMemory( strURL );
        }
        else if ( nMode == CACHE_MODE_FILE ){
        	bRt = IsCacheExistFromFile(csContext,strURL,bThumbnail,strDirPath);
        }
        else{//CACHE_MODE_BOTH
        	// In CACHE_MODE_BOTH, a hit in either store counts.
        	bRt = (IsCacheExistFromMemory( strURL ) || IsCacheExistFromFile(csContext,strURL,bThumbnail,strDirPath));
        }

		return bRt;
	}

	/**
	 *　メモリにキャッシュされたイメージが存在するかを判別
	 * @param strTag 取得対象のURLである。
	 */
	public static boolean IsCacheExistFromMemory(String strTag){

		boolean bRt = false;
		Bitmap csCache = RImageCache.getImage( strTag );

        // キャッシュが取得出来た場合
		if ( csCache != null ) bRt = true;

		return bRt;
	}

	/**
	 * ローカルストレージからのキャッシュ有無を確認する。
	 * @param csContext
	 * @param strURL
	 */
	public static boolean IsCacheExistFromFile(Context csContext,String strURL,boolean bThumbNail,String strDirPath){
		File csFile = null;
		csFile = GetRegDirPath(csContext,strURL,bThumbNail,strDirPath);

        RLog.v("RLibrary", String.format("IsCacheExistFromFile = %s exist = %d",csFile.getPath(),(csFile.exists()?1:0)));
		return csFile.exists();
	}

	/**
	 * 画像をキャッシュに登録する
	 * 画像サイズリサイズ処理を行う
	 * ファイル登録に失敗した場合はメモリには登録しない
	 */
	private void SetImageCache( Context csContext,String strURL,int nMode,Bitmap bmp ){

		// ファイル登録時
		if ( nMode == CACHE_MODE_FILE || nMode == CACHE_MODE_BOTH ){

			// The file is written first; any failure returns before the memory store, so in BOTH
			// mode a failed file write leaves the memory cache empty as well.
			try {

				// 指定があればリサイズ
				if (mnFileRegImageWidth != -1){
					bmp = RDeviceManager.ResizeBmpBitmap(bmp, mnFileRegImageWidth);
				}

				RFileOperater csRFile = new RFileOperater(csContext);

				// サムネールの場合ファイル名の先頭にＴをつける
				if (mbThumbnail){

		    		// Thumbnails are saved at quality 50 and full images at 100, to the path
		    		// GetRegDirPath gives, which the lookups use too.
		    		csRFile.BitmapToFile(bmp,
		    				GetRegDirPath(csContext,strURL,mbThumbnail,mstrDirPath).getPath(), 50);
				}
				else{
					//100%で保存
		    		csRFile.BitmapToFile(bmp,
		    				GetRegDirPath(csContext,strURL,mbThumbnail,mstrDirPath).getPath(), 100);
				}

			} 	catch (NullPointerException e) {
	            e.printStackTrace();
	            return;
	        } catch (OutOfMemoryError e) {
	            e.printStackTrace();
	            return;
	        } catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			// メモリキャッシュ時もしくは両方キャッシュ時
			if (nMode == CACHE_MODE_MEMORY || nMode == CACHE_MODE_BOTH){

				// 指定があればリサイズ
				if (mnMemRegImageWidth != -1){
					// bmp may already have been resized for the file, e.g. file width 400 and
					// memory width 200 give a memory copy scaled from the 400-wide image.
					bmp = RDeviceManager.ResizeBmpBitmap(bmp, mnMemRegImageWidth);
				}

				RImageCache.setImage( strURL, bmp );

			}

			RLog.v("RLibrary", "画像をキャッシュ");

		} 	catch (NullPointerException e) {
	            e.printStackTrace();
	        } catch (OutOfMemoryError e) {
	            e.printStackTrace();
	        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * キャッシュより画像を取得する。
	 * @param strURL
	 * @param nMode
	 * @param nDispWidthSize 0以下の場合はリサイズを行わない
	 * @return
	 */
	public  Bitmap GetImageCache( Context csContext,String strURL,int nMode,boolean bThumbnail,int nDispWidthSize ){
		Bitmap bmp = null;

      	// In BOTH mode memory is tried first, and the file is read only if memory yields null.
      	if ( nMode == CACHE_MODE_MEMORY || nMode == CACHE_MODE_BOTH ){
			// メモリのキャッシュを取得
      		bmp = RImageCache.getImage( strURL );
		}

		if ( nMode == CACHE_MODE_FILE || (nMode == CACHE_MODE_BOTH && bmp == null)){
			// 'CacheDir' から読み込み

			File csFile = GetRegDirPath(csContext,strURL,mbThumbnail,mstrDirPath);

			FileInputStream fis;
			try {
				fis = new FileInputStream(csFile);
				bmp = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e){
				//OutOfMemoryErrorは無視する(ロードしない)
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Bitmap bmpDisp = null;

		// ビットマップが取得できた場合はリサイズをして表示する
		if    ( bmp != null ){

			// Widths of 0 or less return the bitmap as found; if resizing fails, bmpDisp stays
			// null and the method returns null.
			if (nDispWidthSize > 0){
				// 指定があればリサイズ
				try {
					bmpDisp = RDeviceManager.ResizeBmpBitmap(bmp, nDispWidthSize);
				} catch (OutOfMemoryError e){
					//OutOfMemoryErrorは無視する(ロードしない)
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				//リサイズ指定無し
				bmpDisp = bmp;
			}

	    	RLog.v("RLibrary", "キャッシュから画像を取得");
		}

		return  bmpDisp;
	}

	/**
	 * 画像をサーバーから取得する
	 * @param strURL URL
	 * @param nMode キャッシュ種別
	 * @param bThumbnail サムネイル
	 * @param nDispWidthSize 表示サイズ
	 * @return 対応する画像(異常時はnull)
	 */
	public  Bitmap GetImageServer( Context csContext,String strURL,int nMode,boolean bThumbnail,int nDispWidthSize ){

		Bitmap bmp = null;
		InputStream istream = null;

		try
		{
		   // Any exception is printed and the stream is still closed in finally.
		   URL url = new URL(strURL);
		   // URLから画像を読み込む
		   istream = url.openStream();
		   bmp = BitmapFactory.decodeStream(istream);

		   // キャッシュに登録
		   SetImageCache(csContext,strURL,nMode,bmp);

		   // The result comes back through the cache, so nMode and nDispWidthSize apply just as
		   // for a cache hit; in file mode it is decoded from the saved file.
		   bmp = GetImageCache(csContext,strURL,nMode,bThumbnail,nDispWidthSize);

		   }
		catch(Exception convertException)
		{
		   System.out.println("nuu: " + convertException);
		}
		finally
		{
			try {
				if (istream != null) istream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bmp;
	}
}
