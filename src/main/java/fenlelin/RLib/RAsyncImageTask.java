/*
 * Fetches one image by URL on a background thread, stores it in RImageCache under the ImageView's
 * tag, then shows it in that view and hides the progress bar. The URL, view and bar all come from
 * the constructor. doInBackground fills m_bitImage, which onPostExecute reads on the UI thread.
 */
package fenlelin.RLib;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/********************************************************************/
/**
 * サーバーから画像ダウンロード用タスククラス
 *
 * @brief	サーバーから画像ダウンロード用タスククラス
 * @note
 */
/********************************************************************/
public class RAsyncImageTask extends AsyncTask<String, Integer, Integer> {

	private		Bitmap		m_bitImage		= null;
	private		ImageView	m_ivImage		= null;
	private		ProgressBar	m_pbProgress	= null;
	private		String		m_strImageURL	= "";
	private		String		m_strTag		= "";
	/********************************************************************/
	/**
	 * 	コンストラクタ
	 *
	 * @param	[in] strImageURL		取得先URL
	 * @param	[in] ivImageInTag		Bitmapセットエリア
	 * @param	[in] pbProgress			プログレスバー
	 * @return	無し
	 *
	 **/
	/********************************************************************/
	public RAsyncImageTask(String strImageURL ,ImageView ivImageInTag ,ProgressBar pbProgress) {

		if(strImageURL != null){
			this.m_strImageURL = strImageURL;
		}
		if(ivImageInTag != null){

			this.m_ivImage = ivImageInTag;
			// The view's tag text becomes the cache key, so the view must carry a non-null tag.
			m_strTag = ivImageInTag.getTag().toString();		// タグ取得
		}
		if(pbProgress != null){
			this.m_pbProgress = pbProgress;
		}
	}
	/********************************************************************/
	/**
	 * doInBackground
	 *
	 * @param	[in] params		バックグラウンド処理用引き数
	 * @retval	画像取得結果
	 *
	 **/
	/********************************************************************/
	@Override
	protected Integer doInBackground(String... params) {

		RHttpServerRequest	svqImage;
		int					iRet;

		iRet = 0;
		// params is not read, and an empty URL skips the request and returns 0.
		if(m_strImageURL.length() > 0){

			svqImage = new RHttpServerRequest();
			iRet = svqImage.requestImage(m_strImageURL);
			// Only status 200 with a non-null bitmap adds to the cache, and any other status
			// leaves m_bitImage null.
			if(iRet == 200){// 通信結果が正しい場合

				m_bitImage = svqImage.getResBitmap();			// 画像取得
				if(m_bitImage != null){

					RImageCache.setImage(m_strTag, m_bitImage);	// 追加
				}
			}// end of if(iRet = 200){
		}
		return new Integer(iRet);
	}

	/********************************************************************/
	/**
	 * onPostExecute
	 *
	 * @param	[in] result		バックグラウンド処理結果
	 * @retval	無し
	 *
	 **/
	/********************************************************************/
	@Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);

		// On any result but 200 the view is left as it is and the progress bar stays visible.
		if(result.intValue() == 200){	// チェックOK

			if(m_ivImage != null) {
				// After a 200 whose bitmap was null, this sets a null bitmap.
				m_ivImage.setImageBitmap(m_bitImage);
			}
			// プログレスgoneに変更
			if(m_pbProgress != null) {
        		m_pbProgress.setVisibility(View.GONE);
        	}
		}

	}

}
