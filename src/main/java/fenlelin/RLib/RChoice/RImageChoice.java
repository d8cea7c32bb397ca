/*
 * Acts as a picker Activity that returns one image Bitmap to its caller under the "data" extra.
 * onCreate shows a two-item dialog: item 0 inserts an empty MediaStore row and starts the camera
 * with that row's URI as output, and item 1 starts the gallery. m_ImageUri is the state shared by
 * the dialog, the result handler and the saved instance state. onActivityResult loads the picked
 * or captured image through it and then either starts cropping via TrimingBitmap or, when the full
 * image can't be read or cropping can't start, shrinks it in ResizeBitmap and returns it directly.
 * A cancelled camera capture deletes the inserted row before finishing.
 */
package fenlelin.RLib.RChoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;

import fenlelin.RLib.R;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RUtils.RAlertDialog;
import fenlelin.RLib.RUtils.ROtherIntent;

/**
 * 画像選択Activity
 * <br>
 * カメラ撮影、ギャラリーからの取り込みが実行可能<br>
 * 選択した画像をトリミングして再度onActivityResultで捕まえる
 */

public class RImageChoice extends Activity {
	// 新しく呼び出した画像を返す際に使用するINTENTの識別子
	public static final String RLIB_INTENT_EXTRA_IMAGE_URI = "rlib_intent_extra_image_uri";
	// 直接画像を選択する場合に使用するリクエストコード
	public static final int RLIB_INTENT_REQUEST_IMAGE_CHOICE = 0;

	// イメージの横幅ピクセル数
	private static final int IMAGE_WIDTH_SIZE_PX = 300;

	/* == Member Filed == */
	// 呼び出し元のActivity
	private Activity m_csActivity = null;
	// カメラで撮影する際の保存先URI
	private Uri m_ImageUri = null;

	/*
	 * 画像呼び出し時の遷移先を決定するダイアログの選択イベント
	 */
	DialogInterface.OnClickListener ChoiceImage_ClickListener = new DialogInterface.OnClickListener() {
		// item is the dialog row index: 0 is the camera entry and 1 the gallery entry, matching
		// the order of the items array built in onCreate.
		@Override
		public void onClick(DialogInterface dialog, int item) {

			// カメラ出力先を初期化する
			m_ImageUri = null;

			if (item == 0) {

				// カメラ撮影後の保存ファイルを指定
				String photoPath = Environment.getExternalStorageDirectory()
						+ "/Android/" + m_csActivity.getPackageName() + "/"
						+ "tmp.jpg";

				// photoPath is stored only as the row's title; the location the camera is given is
				// the URI returned by the insert.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, photoPath);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// If the provider refuses the insert, m_ImageUri stays null and the camera is
				// still launched with a null output URI.
				try {
					m_ImageUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
				} catch (UnsupportedOperationException e) {
					m_ImageUri = null; // カメラ出力先を初期化する
				}

				// カメラを起動する
				int nRt = ROtherIntent.ExecIntentCameraForResult(
						m_csActivity, m_ImageUri, ROtherIntent.RLIB_REQUEST_CODE_CAMERA);
				// Any nonzero return from the camera launcher shows the camera-not-installed
				// message, and this Activity stays open.
				if ( nRt != 0 ) {
					RAlertDialog	RAlert = new RAlertDialog( m_csActivity );
					RAlert.RMessageBox(m_csActivity, m_csActivity
							.getString(R.string.camera_app_no_install_error_msg));
				}

			} else if (item == 1) {

				// ギャラリーを起動する
				ROtherIntent.ExecIntentGalleryForResult(m_csActivity,
						ROtherIntent.RLIB_REQUEST_CODE_GALLERY);
			}
			// The dialog closes after either choice, and the chosen app's result then arrives in
			// onActivityResult.
			dialog.cancel();
		}
	};

	/*
	 * 画像取得Activity呼び出し
	 */
	public static void ExecIntentImageChoiceForResult(Activity csActivity,
			int nRequestCode) {

		// Intent画面遷移FW呼び出し
		Intent csIntent = new Intent(Intent.ACTION_VIEW);
		// The target is resolved by class name: the caller's package, with the rlib_package_name
		// resource plus ".RChoice.RImageChoice" as the class, so the Activity has to be declared
		// in the calling app's manifest.
		csIntent.setClassName(csActivity.getPackageName(),
				csActivity.getString(R.string.rlib_package_name)
						+ ".RChoice.RImageChoice");

		// 要求付きで呼び出し元Activityにダイアログ表示を要求する
		csActivity.startActivityForResult(csIntent, nRequestCode);

		// 画面遷移アニメーションを打ち消し
		csActivity.overridePendingTransition(0, 0);
	}

	/*
	 * 画像取得Activity呼び出し
	 */
	public static void ExecIntentImageChoiceForResult(Fragment csActivity,
			int nRequestCode) {

		// Intent画面遷移FW呼び出し
		Intent csIntent = new Intent(Intent.ACTION_VIEW);
		// The Fragment must be attached, since the package name comes from getActivity(); unlike
		// the Activity variant, this one keeps the default transition animation.
		csIntent.setClassName(csActivity.getActivity().getPackageName(),
				csActivity.getString(R.string.rlib_package_name)
						+ ".RChoice.RImageChoice");

		// 要求付きで呼び出し元Activityにダイアログ表示を要求する
		csActivity.startActivityForResult(csIntent, nRequestCode);
	}

	/*
	 * 初期表示処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 呼び出し元保持
		m_csActivity = this;

		// 再生成時はカメラ出力先を戻す(カメラ起動中はダイアログを出さない)
		if (savedInstanceState != null) {
			// A non-null saved URI means a camera capture was under way, so the dialog is not
			// shown again and the pending camera result is awaited instead.
			m_ImageUri = savedInstanceState.getParcelable("image_uri");
			if (m_ImageUri != null) return;
		}

		String[] items = new String[] {
				m_csActivity.getString(R.string.camera_app_capture),
				m_csActivity.getString(R.string.gallery_select_capture) };

		RAlertDialog	RAlert = new RAlertDialog( this );

		// ダイアログ表示フレームワーク呼び出し
		Dialog csDialog = RAlert.RChoiceDialog(
				m_csActivity, items,
				"",
				ChoiceImage_ClickListener);

		// Back finishes the Activity; returning false still lets the dialog handle the key as
		// usual.
		csDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the camera output URI lets onActivityResult find the captured image if the
		// Activity is recreated while the camera app is in front.
		outState.putParcelable("image_uri", m_ImageUri);
	}

	/*
	 * 取得した画像のトリミング
	 */
	public int TrimingBitmap() {
		// トリミング画面呼び出しFW呼び出し
		int nRt = ROtherIntent.ExecIntentTrimingForResult(m_csActivity, m_ImageUri,
				IMAGE_WIDTH_SIZE_PX, IMAGE_WIDTH_SIZE_PX,
				ROtherIntent.RLIB_REQUEST_CODE_TRRIMING);

		// トリミング画面にて失敗した時は本来の縮小表示処理を呼び出す
		if (nRt == ROtherIntent.RLIB_NOT_ACTIVITY_ERROR) {

			// 画像URIから画像がギャラリーにある時
			if (m_ImageUri != null) {
				// Only the missing-crop-Activity code triggers this fallback; passing null makes
				// ResizeBitmap reload the full image from m_ImageUri.
				ResizeBitmap(null);
			} else {
				// どこにもイメージ無い時はエラー
				Toast.makeText(this,
						m_csActivity.getString(R.string.get_image_error),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Any other nonzero code from the crop launcher is returned without a message, and
		// onActivityResult does not use the value.
		return nRt;
	}

	/*
	 * 取得した画像の縮小表示
	 */
	public void ResizeBitmap(Bitmap bmpOri) {

		try {
			Bitmap bmp = null;
			// パラメーターでイメージが渡されていない時
			if (bmpOri == null) {

				// 画像URIのギャラリーから高解像度イメージを取得する
				bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),
						m_ImageUri);

				// 結果のINTENTで返せるようにトリミング画面の出力サイズまで縮小する
				if (bmp != null && Math.max(bmp.getWidth(), bmp.getHeight()) > IMAGE_WIDTH_SIZE_PX) {
					// The width passed is scaled by 300 over the longer side in integer
					// arithmetic: an 800x1200 image gives 800*300/1200 = 200, and a 1200x800 image
					// gives 300. Images whose longer side is at most 300 are kept as they are.
					bmp = RDeviceManager.ResizeBmpBitmap(bmp, bmp.getWidth() * IMAGE_WIDTH_SIZE_PX / Math.max(bmp.getWidth(), bmp.getHeight()));
				}

			} else {

				// 画像解像度の縮小は今のところしないようにする
				bmp = bmpOri;
			}

			// 取得したイメージがNULLでない時
			if (bmp != null) {

				// 返却用INTENT生成
				Intent data = new Intent();

				Bundle b = new Bundle();
				// The bitmap goes under "data", the same key the crop result carries, so callers
				// read either path the same way.
				b.putParcelable("data", bmp);

				data.putExtras(b);

				// 返却用INTENT設定
				setResult(Activity.RESULT_OK, data);

				// Activity破棄
				finish();

			} else {
				// 取得に失敗した時はエラーを表示して処理を終わる
				Toast.makeText(this,
						m_csActivity.getString(R.string.get_image_error),
						Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			// Read failures end the Activity without setting a result, while a null bitmap above
			// only shows a toast and leaves it open.
			e.printStackTrace();
			Toast.makeText(this, m_csActivity.getString(R.string.get_image_error), Toast.LENGTH_SHORT).show();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, m_csActivity.getString(R.string.get_image_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/*
	 * 画像取り込みに対するonCallback
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ギャラリーまたはカメラから画像を取得している時
		if ((requestCode == ROtherIntent.RLIB_REQUEST_CODE_GALLERY || requestCode == ROtherIntent.RLIB_REQUEST_CODE_CAMERA)
				&& resultCode == RESULT_OK) {
			try {
				// ギャラリーから画像を取得している時
				if (requestCode == ROtherIntent.RLIB_REQUEST_CODE_GALLERY) {
					// For the gallery the URI always comes from the returned intent; for the
					// camera, m_ImageUri already holds the inserted row's URI.
					m_ImageUri = data.getData();
				}

				// 画像URIが無い時はINTENTから取得する
				if (m_ImageUri == null) {
					// When the camera insert failed, this falls back to the URI in the returned
					// intent; a null data intent throws here and ends in the generic catch below.
					m_ImageUri = data.getData();
				}
				// 画像URIから画像をギャラリーから取得する
				Bitmap bmp = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), m_ImageUri);

				// 画像が取得できない時
				if (bmp == null) {
					// 縮小してイメージを取得する場合
					ResizeBitmap((Bitmap) data.getExtras().get("data"));
				} else {

					// 正常に取得した場合はトリミング実行
					TrimingBitmap();
				}
			} catch (Exception e) {
				// Any failure here, including an unreadable URI, only shows a toast and leaves the
				// Activity open.
				Toast.makeText(this,
						m_csActivity.getString(R.string.get_image_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == ROtherIntent.RLIB_REQUEST_CODE_TRRIMING
				&& resultCode == RESULT_OK) {
			try {

				// The crop Activity returns its bitmap under "data"; a non-null one means the crop
				// intent can be passed straight back to the caller.
				Bitmap temp = (Bitmap) data.getExtras().getParcelable(
						"data");

				// ビットマップとして正常にデータが取得できていた時
				if (temp != null) {
					// 正常時は、受け取ったINTENTをそのまま返す
					setResult(Activity.RESULT_OK, data);

					// Activity破棄
					finish();

				} else {
					Toast.makeText(this,
							m_csActivity.getString(R.string.get_image_error),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this,
						m_csActivity.getString(R.string.get_image_error),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == ROtherIntent.RLIB_REQUEST_CODE_TRRIMING
				&& resultCode != RESULT_OK) {
			// A cancelled or failed crop reports an error and ends without setting a result.
			Toast.makeText(this,
					m_csActivity.getString(R.string.get_image_error),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {

			// カメラを取り消した時は保存先に作った行を消す
			if (requestCode == ROtherIntent.RLIB_REQUEST_CODE_CAMERA && m_ImageUri != null) {
				// This branch is reached for cancelled camera or gallery picks and for unrelated
				// request codes. Only a camera result that arrives here with an inserted row
				// deletes that row, so the placeholder created before launch does not remain.
				getContentResolver().delete(m_ImageUri, null, null);
			}

			// 画面終了
			finish();

		}
	}
}
