/*
 * Downloads an image on a background thread and shows it in an ImageView, taking the view's tag as
 * the URL and caching the bitmap in memory, in a file, or in both. The constructor snapshots the
 * tag, and onPreExecute swaps the view for an optional progress bar. doInBackground downloads only
 * when the chosen cache lacks the URL and stores the result through SetImageCache, and
 * onPostExecute reads it back through GetImageCache at the display width. The tag snapshot and
 * isCancelled stop work on a view that has been reused for another URL. The static cache helpers
 * can be used without a task.
 */
package fenlelin.RLib.RAsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RFileOperater;
import fenlelin.RLib.RFilePath;
import fenlelin.RLib.RImageCache;

//-----------------------------------------------
//指定したイメージをダウンロードします。
//イメージのダウンロード中は指定したViewがくるくる回転します。
//宣言例
//RAsyncDownLoadImage csDLImage = null;
//csDLImage = new RAsyncDownLoadImage(mContext,mIvDispImage,mProgBImageWait,RAsyncDownLoadImage.CACHE_MODE_FILE,null);
//execute(mstrURL);
//-----------------------------------------------
public class RAsyncDownLoadImage extends AsyncTask<String, Integer, Integer> {
	
	//メモリに記憶する
	public final static int CACHE_MODE_MEMORY = 0;
	//ファイルに記憶する
	public final static int CACHE_MODE_FILE = 1;
	/**
	 * メモ
	 * FileもSDカードとしてるが容量的にうれしそうなら内部ストレージを活用すること
	 */
	//ファイル、メモリ両方とも記憶する
	public final static int CACHE_MODE_BOTH = 2;
	
	/**
	 * Shared by every task; raised at the start of doInBackground and lowered at its end, so it
	 * counts background runs in progress. ClearCount resets it to zero even while tasks are
	 * running.
	 */
	private static final AtomicInteger m_nCount = new AtomicInteger();
	
	private ImageView m_ivImage = null;
	private ProgressBar m_pbProgress = null;
	private int m_nCacheMode = CACHE_MODE_MEMORY;		//デフォルトはメモリに記憶する

	private Context mcsContext = null;
	private String mstrTag = "";
	private Handler m_hHandle = null;
	
	/**
	 * The file and memory widths stay at -1 unless set, which stores the bitmap without resizing.
	 */
	private int mnFileRegImageWidth = -1;
	private int mnMemRegImageWidth = -1;
	private int mnDispImageWidth = -1;

	/**
	 * Thumbnail mode (the default) decodes the image at reduced size and uses the T-prefixed cache
	 * file.
	 */
	private boolean mbThumbnail = true;
	
    //------------------------
    //Viewが回っているイメージはProgressBarの
    //Style（@android:style/Widget.ProgressBar.Large）を使うとよい。
    //------------------------
	public RAsyncDownLoadImage(Context csContext,ImageView ivImage,ProgressBar pbProgress,int nCacheMode,Handler hHandle){
		m_ivImage = ivImage;
		// The tag is taken as the image URL and snapshotted here. ivImage must not be null and its
		// tag must be a String or null, or this line throws.
		mstrTag = (String) m_ivImage.getTag();
		mcsContext = csContext;
		m_nCacheMode = nCacheMode;
		if(hHandle != null)
			m_hHandle = hHandle;
		if(pbProgress != null)
			m_pbProgress = pbProgress;
		
		// Default display width; SetDispImageSize overrides it.
		mnDispImageWidth = 480;	
		
	}
	
	public static int GetTaskCount(){
		return m_nCount.get();
	}
	
	public static void ClearCount(){
		m_nCount.set(0);
	}
	
	//------------------------
	//キャッシュの状態を確認
	//------------------------
	public static boolean IsCacheExistFromMemory(String strTag){
		boolean bRt = false;
		if(RImageCache.getImage(strTag) != null)
			bRt = true;
		return bRt;
	}
	
	public static boolean IsCacheExistFromFile(Context csContext,String strURL,boolean bThumbNail){
		File csFile = null;
		if(bThumbNail)
			csFile = new File(RFilePath.GetCacheFileDirPathInExtraStrage(csContext,strURL) + "/T" + RFilePath.GetFileNameFromURL(strURL));
		else
			csFile = new File(RFilePath.GetCacheFileDirPathInExtraStrage(csContext, strURL) + "/"+ RFilePath.GetFileNameFromURL(strURL));
		
		return csFile.exists();
	}
	
	public static boolean IsCacheExist(Context csContext,String strURL,int nMode,boolean bThumbnail){
		boolean bRt = false;
		
		if(nMode == CACHE_MODE_MEMORY)
			bRt = IsCacheExistFromMemory(strURL);
		else if(nMode == CACHE_MODE_FILE)
			bRt = IsCacheExistFromFile(csContext,strURL,bThumbnail);
		else //両方チェック
		{
			bRt = true;
			if(!IsCacheExistFromMemory(strURL)){
				if(!IsCacheExistFromFile(csContext,strURL,bThumbnail)){
					bRt = false;
				}
			}
		}
		
		return bRt;
	}
	
	//-------------------------
	//イメージをキャッシュに登録
	//-------------------------
	private void SetImageCache(Context csContext,String strURL,int nMode,Bitmap bmp){
		
		if(nMode == CACHE_MODE_FILE || nMode == CACHE_MODE_BOTH){
			try {
				// The resized bitmap replaces bmp, so the memory branch below starts from this
				// already resized image.
				if(mnFileRegImageWidth != -1)
					bmp = RDeviceManager.ResizeBmpBitmap(bmp, mnFileRegImageWidth);
				
				final RFileOperater csRFile = new RFileOperater(csContext);
				
				// Passes 50 as the last argument for thumbnails and 85 for full images.
				if(mbThumbnail)
				csRFile.BitmapToFile(bmp,
						RFilePath.GetCacheFileDirPathInExtraStrage(csContext,strURL) + "/T"
						+ RFilePath.GetFileNameFromURL(strURL),
						50);
				else
					csRFile.BitmapToFile(bmp,
							RFilePath.GetCacheFileDirPathInExtraStrage(csContext,strURL) + "/"
							+ RFilePath.GetFileNameFromURL(strURL),
							85);
				
			} catch (NullPointerException e) {
				e.printStackTrace();
				// A failed file write returns here, so in BOTH mode the memory cache is not filled
				// either.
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
		try{
			if(nMode == CACHE_MODE_MEMORY || nMode == CACHE_MODE_BOTH){
				if(mnMemRegImageWidth != -1)
					RImageCache.setImage(strURL, RDeviceManager.ResizeBmpBitmap(bmp, mnMemRegImageWidth));
				else
					RImageCache.setImage(strURL, bmp);
			}
		} catch (NullPointerException e) {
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
		}
	}

	//-------------------------
	//キャッシュからイメージを取得
	//-------------------------
	//外部から呼び出すときはこっち
	public static Bitmap GetImageCache(Context csContext,String strURL,int nMode,boolean bThumbnail,int nDispWidthSize){
		Bitmap bmp = null;
		
		//キャッシュチェック
		if(nMode == CACHE_MODE_MEMORY || nMode == CACHE_MODE_BOTH)
			bmp = RImageCache.getImage(strURL);
	
		// MEMORY and BOTH look in memory first. The file is read in FILE mode, or in BOTH after a
		// memory miss. MEMORY mode therefore never reads the disk, and any other mode value
		// returns null.
		if(nMode == CACHE_MODE_FILE || (nMode == CACHE_MODE_BOTH && bmp == null)){
			File srcFile = null;
			if(bThumbnail)
				srcFile = new File(RFilePath.GetCacheFileDirPathInExtraStrage(csContext,strURL) + "/T" + RFilePath.GetFileNameFromURL(strURL));
			else
				srcFile = new File(RFilePath.GetCacheFileDirPathInExtraStrage(csContext,strURL) + "/" + RFilePath.GetFileNameFromURL(strURL));
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(srcFile);
				bmp = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		Bitmap csDispBitmap = null;
		if(bmp != null){
			// A width of 0 or below returns the bitmap as stored. Otherwise the bitmap is resized,
			// and a failed resize returns null.
			if(nDispWidthSize <= 0){
				csDispBitmap = bmp;
			}
			else{
				try {
					csDispBitmap = RDeviceManager.ResizeBmpBitmap(bmp, nDispWidthSize);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return csDispBitmap;
	}
	
	//-------------------------
	//ImageViewイメージ変更チェック
	//-------------------------
	private boolean IsCheckImageChange(){
		boolean bRt = false;
		
		// Two null tags count as unchanged. A different tag means the view now shows another URL,
		// so this task leaves it alone.
		if(m_ivImage != null                //Viewが使用可
				&& (mstrTag == null ? m_ivImage.getTag() == null : mstrTag.equals(m_ivImage.getTag())) //表示するViewはまだ同じ画像情報で表示する
				&& !isCancelled()                     //非同期処理はキャンセルされていない
				)
		{
			bRt = true;
		}
		return bRt;
	}
	
	//-------------------------
	//非同期処理前の準備
	//-------------------------
	@Override
	protected void onPreExecute() {
		// The views are swapped only when a progress bar was given; without one the view keeps its
		// current image while loading.
		if (IsCheckImageChange()) {
			if (m_pbProgress != null) {
				//ダウンロード中はImageViewを隠してProgressBarを表示する。
				m_ivImage.setVisibility(View.GONE);
				m_pbProgress.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//-------------------------
	//画像のダウンロード処理
	//-------------------------
	@Override
	protected Integer doInBackground(String... params) {
		m_nCount.incrementAndGet();

		int nRt = 0;

		//ImageViewイメージ変更チェック
		if (IsCheckImageChange() && m_ivImage.getTag() != null
			&& ((String) m_ivImage.getTag()).length() > 0) 
		{
			String strURL = (String) m_ivImage.getTag();
			
			//----------------
			//キャッシュチェック
			//----------------
			if(!IsCacheExist(mcsContext,strURL,m_nCacheMode,mbThumbnail))
			{
				HttpClient client = new DefaultHttpClient();
				try {
					/*ダウンロード*/
					HttpGet httpGet = new HttpGet(strURL);
					HttpResponse res = client.execute(httpGet);
					
					// Only an HTTP 200 reply is decoded; any other status leaves the cache empty,
					// which onPostExecute treats as a miss.
					if (res != null && res.getStatusLine().getStatusCode() == 200) {
						
						Bitmap csBitmap = null;
						if(mbThumbnail){
							Options opt = new Options();
							opt.inJustDecodeBounds = false;
							opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
							// A sample size of 4 keeps every fourth pixel in each direction, e.g.
							// 800x600 decodes as 200x150; ARGB_4444 stores 2 bytes per pixel.
							opt.inSampleSize = 4;
							
							InputStream inputStream = res.getEntity().getContent();
							csBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
						}else{
							csBitmap = BitmapFactory.decodeStream(res.getEntity().getContent());
						}
						
						if (csBitmap != null) {
							//----------
							//キャッシュ
							//----------
							SetImageCache(mcsContext,strURL,m_nCacheMode,csBitmap);
						}
					}
		
				}catch(IllegalArgumentException e){
				}catch (UnknownHostException e) {
				} catch (OutOfMemoryError e) {
				}catch (Exception e) {
				}
				finally {
					// Releases the connections whether the download succeeded or threw.
					client.getConnectionManager().shutdown();
				}
			}
		}
		m_nCount.decrementAndGet();

		return new Integer(nRt);
	}

	//-------------------------
	//画像のダウンロードが終了した後の処理
	//-------------------------
	@Override
	protected void onPostExecute(Integer result) {
	    super.onPostExecute(result);
	    try{
	    	// Success is judged by whether the URL in the current tag is now cached, not by the
	    	// result value. A view whose tag changed to an already cached URL therefore shows that
	    	// image.
	    	if(m_ivImage.getTag() != null && IsCacheExist(mcsContext,(String) m_ivImage.getTag(),m_nCacheMode,mbThumbnail)){
	    		if(m_hHandle != null){
	    			//ハンドラに取得完了を通知
					Message message = new Message();
					m_hHandle.sendMessage(message);
	    		}
				if (m_pbProgress != null) {
					m_pbProgress.setVisibility(View.GONE);
					m_ivImage.setVisibility(View.VISIBLE);
				}
				//---------------------
				//イメージの設定
				//---------------------
				m_ivImage.setImageBitmap(GetImageCache(mcsContext, (String) m_ivImage.getTag(),m_nCacheMode,mbThumbnail,mnDispImageWidth));
			}
			else{
				// On a miss, the progress bar and the image view are both hidden, and no
				// placeholder is shown.
				if (m_pbProgress != null)
					m_pbProgress.setVisibility(View.GONE);
				if (m_ivImage != null) {
					m_ivImage.setVisibility(View.GONE);
				}
			}
	    }	catch(ClassCastException e){
	    	e.printStackTrace();
	    }
	    
	}

	/**
	 * doInBackground and onPostExecute read these fields, so the setters should be called before
	 * execute.
	 */
	public void SetThumbnailFlag(boolean bThumbnail){
		mbThumbnail = bThumbnail;
	}
	
	//ファイルに登録するイメージのサイズ
	public void SetFileRegImageSize(int nWidth){
		mnFileRegImageWidth = nWidth;
	}
	
	//キャッシュに登録するイメージのサイズ
	public void SetMemRegImageSize(int nWidth){
		mnMemRegImageWidth = nWidth;
	}
	
	//表示するイメージのサイズ
	public void SetDispImageSize(int nWidth){
		// A width of 0 or below shows the cached bitmap at its stored size.
		mnDispImageWidth = nWidth;
	}
	
}
