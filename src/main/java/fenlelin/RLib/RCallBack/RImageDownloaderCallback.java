/*
 * Binds one image download to an ImageView through the support LoaderManager. A constructor builds
 * and configures an RImageDownloader right away, onCreateLoader hands back that same prebuilt
 * loader, and onLoadFinished puts the resulting Bitmap into the view. The constructors differ only
 * in which sizes and directory they pass on; each uses -1 or an empty path to mean "keep the
 * loader's default" and none asks for a thumbnail. Construction clears the view and its tag and
 * shows the progress bar, so the tag check in onLoadFinished lets the first result through, and
 * the progress bar is hidden afterwards with or without a bitmap.
 */
package fenlelin.RLib.RCallBack;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.RejectedExecutionException;

import fenlelin.RLib.RAsync.RImageDownloader;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RLog;

/**
 *
 * RImageDownloaderCallback<br>
 * 画像ダウンロード処理
 */
public class RImageDownloaderCallback implements LoaderManager.LoaderCallbacks<Bitmap> {

	/** == MENBER FILED == */
	// メインActivity
	private Context mcsContext = null;
	// 画像表示種別
	private int mnMode = 0;

	// 画像ロードコントロール
	private RImageDownloader mcsImageLoader = null;

	// 画像表示View
	private ImageView mivImage = null;
	// プログレス表示View
	private ProgressBar mpbProgress = null;

	// 画像表示サイズ
	private int mnDispImageWidth = -1;

	// 画像のURL
	private String mImageURL = "";

	// レジストリ保存ディレクトリパス
	private String mstrDirPath = "";

	/** == Constructor == */
	// デフォルトコンストラクタ
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL) {

		// Without an explicit size, the display width handed to the loader is the full device
		// display width.
		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, RDeviceManager.GetDeviceDisplayWidth(csContext), -1, -1,
				"");
	}

	// コンストラクタ表示サイズ指定付き
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL, int nDispWidth) {
		// The -1 values for the memory and file widths leave those loader sizes untouched.
		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, nDispWidth, -1, -1, "");
	}

	// コンストラクタ表示サイズ、メモリ登録時イメージサイズ指定付き
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL, int nDispWidth,
			int nMemWidth) {
		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, nDispWidth, nMemWidth, -1, "");
	}

	// コンストラクタ表示サイズ、メモリ登録時イメージサイズ、ファイル保存サイズ指定付き
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL, int nDispWidth,
			int nMemWidth, int nFileWidth) {
		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, nDispWidth, nMemWidth, nFileWidth,
				"");
	}

	// コンストラクタ表示サイズ、メモリ登録時イメージサイズ、ファイル保存サイズ、ディレクトリ指定付き
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL, int nDispWidth,
			int nMemWidth, int nFileWidth, String strDirPath) {

		// strDirPath must not be null, because the setup calls isEmpty on it.
		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, nDispWidth, nMemWidth, nFileWidth, strDirPath);
	}

	// コンストラクタディレクトリ指定付き
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL,
			String strDirPath) {

		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, RDeviceManager.GetDeviceDisplayWidth(csContext), -1, -1,
				strDirPath);
	}

	// コンストラクタ表示サイズ、ディレクトリ指定付き
	public RImageDownloaderCallback(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL,
			String strDirPath, int nDispWidth) {

		SetImageDownloaderInfo(csContext, iv, pb, nCacheMode, strImageURL,
				false, nDispWidth, -1, -1, strDirPath);
	}

	/*
	 * 登録ディレクトリパスを設定する
	 */
	public void SetRegDirPath(String strDirPath) {
		// Keeps the field and the loader in step, so the loader must already have been created by
		// the constructor.
		mstrDirPath = strDirPath;
		mcsImageLoader.SetRegDirPath(strDirPath);
	}

	/*
	 * ImageDownloadに情報をセットする
	 */
	private void SetImageDownloaderInfo(Context csContext, ImageView iv,
			ProgressBar pb, int nCacheMode, String strImageURL,
			boolean bThumbnail, int nDispWidth, int nMemWidth, int nFileWidth,
			String strDirPath) {
		// 上部メインActivityを保持
		mcsContext = csContext;
		// 画像表示View
		mivImage = iv;
		// プログレス表示View
		mpbProgress = pb;
		// 画像のURL
		mImageURL = strImageURL;
		// デバイス表示幅の1/3を表示サイズとする
		mnDispImageWidth = RDeviceManager.GetDeviceDisplayWidth(csContext) / 3;
		// 画像表示種別
		mnMode = nCacheMode;

		// A RejectedExecutionException from the RImageDownloader constructor or a setter is only
		// logged, and the remaining setup below still runs.
		try {
			// 画像ダウンロードコントロール作成
			mcsImageLoader = new RImageDownloader(mcsContext, mivImage,
					nCacheMode, strImageURL);
			// サムネイルか否か
			mcsImageLoader.SetThumbnailFlag(bThumbnail);
			// 表示サイズ変更時
			if (nDispWidth != -1) {
				// -1 is the sentinel for "not given", so a real size of -1 can't be passed; any
				// other value, including 0, is forwarded.
				mcsImageLoader.SetDispImageSize(nDispWidth);
			}
			// メモリ保存イメージサイズ変更時
			if (nMemWidth != -1) {
				mcsImageLoader.SetMemRegImageSize(nMemWidth);
			}
			// ファイル保存イメージサイズ変更時
			if (nFileWidth != -1) {
				mcsImageLoader.SetFileRegImageSize(nFileWidth);
			}
			// 画像保存パス指定時
			if (!strDirPath.isEmpty()) {
				// An empty path skips the call, so the loader keeps whatever directory it starts
				// with.
				mcsImageLoader.SetRegDirPath(strDirPath);
			}

		} catch (RejectedExecutionException e) {
			RLog.e("RLibrary",
					"RImageDownloaderCallback RejectedExecutionException");
		}

		// イメージビューをクリア(表示中の画像のタグも外す)
		mivImage.setImageBitmap(null);
		// onLoadFinished only draws when the tag is null or differs from mImageURL, so clearing it
		// here lets a reused view be drawn again for this download.
		mivImage.setTag(null);

		// ProgressBarが指定されている時
		if (mpbProgress != null) {
			// プログレス表示
			mpbProgress.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Loaderオブジェクト生成時に呼ばれるメソッド
	 */
	@Override
	public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
		// RImageDownloader オブジェクトを返す
		return mcsImageLoader;
	}

	/*
	 * バックグランドの処理が完了し、ImageViewに表示をする
	 */
	@Override
	public void onLoadFinished(Loader<Bitmap> loader, Bitmap bmp) {
		// BitmapがNUllでない時
		if (bmp != null) {

			// ImageViewの存在確認
			if (mivImage != null) {
				// ImageViewのタグ確認
				if (mivImage.getTag() == null
						|| !mivImage.getTag().equals(mImageURL)) {
					// 2重に画像表示をしないようにする
					RLog.v("RLibrary", String
							.format("ImageView Tag = %s ImageURL = %s を表示する処理",
									mivImage.getTag(), mImageURL));
					// Setting the tag to the URL marks the view as already showing this image, so
					// a second delivery for the same URL is skipped.
					mivImage.setVisibility(View.VISIBLE);
					mivImage.setTag(mImageURL);
					// 画像セット
					mivImage.setImageBitmap(bmp);
				}
			}
		}
		// ProgressBarが指定されている時(取得できなかった場合も)
		if (mpbProgress != null) {
			// プログレスを消す
			mpbProgress.setVisibility(View.GONE);
		}
	}

	/*
	 * Loaderリセット時に呼ばれるメソッド
	 */
	@Override
	public void onLoaderReset(Loader<Bitmap> loader) {
		// 今回このメソッドは使わないので処理は実装しない
	}
}
