/*
 * Acts as a picker Activity that returns one sound URI to its caller. onCreate shows a two-item
 * list: the first item starts the system ringtone picker and the second a file picker.
 * onActivityResult pulls the URI out of whichever result arrives, adds it to the same intent under
 * RLIB_INTENT_EXTRA_SOUND_URI and finishes. The static launchers start the Activity by class name.
 * GetSoundInfo separately turns a media URI into artist, album, title, file path, album ID and
 * album-art path by querying the media content provider.
 */
package fenlelin.RLib.RChoice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import fenlelin.RLib.R;
import fenlelin.RLib.RAlertDialog;
import fenlelin.RLib.RChoice.doc.DocSoundInfo;
import fenlelin.RLib.RUtils.ROtherIntent;

/**
 * 音声選択Activity
 * <br>
 * デバイス内音声ファイル、録音ファイルから抜き出すUIを提供する
 */
public class RSoundChoice extends Activity {
	/* == INTENT STATIC FIELD == */
	// 選択音声ファイル取得に使用する場合に使用するリクエストコード
	public static final int RLIB_INTENT_REQUEST_SOUND_CHOICE = 1;
	// 選択した音声のURIを返す際に使用する INTENTの識別子
	public static final String RLIB_INTENT_EXTRA_SOUND_URI = "rlib_intent_extra_sound_uri";


	/* == MEMBER FIELD == */
	// 呼び出し元保持領域
	private Activity m_csActivity = null;

	/*
	 * ダイアログの選択イベント
	 */
	DialogInterface.OnClickListener ChoiceSound_ClickListener = new DialogInterface.OnClickListener() {
		// item 0 is the ringtone entry and item 1 the file entry, in the order of the items array
		// built in onCreate.
		@Override
		public void onClick(DialogInterface dialog, int item) {

			// 端末着信音を選択した場合
			if (item == 0) {

				// 着信音画面を呼び出す
				ROtherIntent.ExecIntentSoundSelectRingtoneForResult(
						m_csActivity, ROtherIntent.RLIB_RINGTONE_TYPE_ALL,
						m_csActivity.getString(R.string.alarm_sound),
						ROtherIntent.RLIB_REQUEST_CODE_SOUND_RINGTONE);
				// デバイスに保存されている音楽ファイルを選択した場合
			} else if (item == 1) {
				// FileINTENTを利用し、音楽フォルダを展開する
				ROtherIntent.ExecIntentSoundSelectMyFileForResult(m_csActivity,
						ROtherIntent.RLIB_REQUEST_CODE_SOUND_MYFILE);
			}
			// The list is dismissed rather than cancelled, so the cancel listener that finishes
			// the Activity does not fire while the picker opens.
			dialog.dismiss();
		}
	};

	/*
	 * 初期画面イベント処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_csActivity = this;

		String[] items = new String[] {
				m_csActivity.getString(R.string.sound_ringtone_select),
				m_csActivity.getString(R.string.sound_myfile_select), };

		// ダイアログ表示フレームワーク呼び出し
		RAlertDialog.DispListDialog(m_csActivity, items,
				"", ChoiceSound_ClickListener,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the list ends the Activity with no result, so the caller
						// sees a cancelled request.
						m_csActivity.finish();
					}
				});

	}

	/*
	 * 呼び出しActivityからの通知受け取り
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// INTENT格納領域準備
		Uri uri = null;

		// 音声ファイルを選択した時
		if (requestCode == ROtherIntent.RLIB_REQUEST_CODE_SOUND_RINGTONE
				&& resultCode == RESULT_OK) {

			// 選択されたURL取得
			uri = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			// MYFILEより音声を選択した場合
		} else if ((requestCode == ROtherIntent.RLIB_REQUEST_CODE_SOUND_MYFILE)
				&& resultCode == RESULT_OK) {

			// データ取得
			uri = data.getData();
		}

		// URIが取得できていた時
		if (uri != null) {
			// URLをINTENTに付加し、再度返却
			data.putExtra( RLIB_INTENT_EXTRA_SOUND_URI, uri);
			// When no URI was obtained, setResult is skipped and the caller gets the default
			// cancelled result; finish runs in every case.
			setResult(RESULT_OK, data);
		}

		// 画面終了
		finish();
	}

	/*
	 * 音声選択Activity呼び出し
	 */
	public static void ExecIntentSoundChoiceForResult(Activity csActivity, int nRequestCode) {

		// Intent画面遷移FW呼び出し
		Intent csIntent = new Intent(Intent.ACTION_VIEW);
		// The class name is the rlib_package_name resource plus ".RChoice.RSoundChoice", started
		// under the caller's package.
		csIntent.setClassName(csActivity.getPackageName(),
				csActivity.getString(R.string.rlib_package_name) + ".RChoice.RSoundChoice");

		// 要求付きで呼び出し元Activityにダイアログ表示を要求する
		csActivity.startActivityForResult(csIntent, nRequestCode);
	}

	/*
	 * 音声選択Activity呼び出し
	 */
	public static void ExecIntentSoundChoiceForResult(Activity csActivity,
			Fragment csFragment, int nRequestCode) {

		// Intent画面遷移FW呼び出し
		Intent csIntent = new Intent(Intent.ACTION_VIEW);
		// The package is taken from the given Activity, but the request is started through the
		// Fragment, so the result is delivered to the Fragment.
		csIntent.setClassName(csActivity.getPackageName(),
				csFragment.getString(R.string.rlib_package_name) + ".RChoice.RSoundChoice");

		// 要求付きで呼び出し元Activityにダイアログ表示を要求する
		csFragment.startActivityForResult(csIntent, nRequestCode);
	}

	/*
	 * 指定した音声の音声情報を、ContentProviderを利用して取得する
	 */
	public static DocSoundInfo GetSoundInfo(Activity csActivity,
			Uri uri) {
		// 返却用パラメーター
		DocSoundInfo dDoc = new DocSoundInfo();

		// URIが存在した時のみ取得
		if (uri != null) {

			// URIに紐づいた音声情報を取得する
			Cursor personCursor = csActivity.managedQuery(uri, null, null,
					null, null);

			// URIが音声を一つしか指していない場合
			if ((personCursor != null) && (personCursor.getCount() == 1)
					&& (personCursor.moveToFirst())) {
				// An empty DocSoundInfo comes back when uri is null or the query does not yield
				// exactly one row. getColumnIndexOrThrow throws IllegalArgumentException when a
				// column is absent, and that turns the whole result into null.
				try {
					// アーティスト名を取得する
					int artistIndex = personCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
					dDoc.strArtistName = personCursor.getString(artistIndex);

					// アルバム名を取得する
					int albumIndex = personCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
					dDoc.strAlbumName= personCursor.getString(albumIndex);


					// 音声の名前を取得する
					int titleIndex = personCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
					dDoc.strSoundName = personCursor.getString(titleIndex);


					// ファイルのパスを取得する
					int filePathIndex = personCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					dDoc.strFilePath = personCursor.getString(filePathIndex);

					// 音声データが含まれるアルバムIDを取得する
					int albumIDIndex = personCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
					// The album ID is kept as a string so it can serve as the selection argument
					// of the album query below.
					dDoc.strAlbumID = personCursor.getString(albumIDIndex);

					try {

						// A null album cursor throws NullPointerException, which the inner catch
						// does not handle, so it reaches the outer catch and the result becomes
						// null.
						Cursor cursor = csActivity.managedQuery(
								MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
								null, "_id=?", new String[] { dDoc.strAlbumID },
								null);

						// 先頭のアルバム情報を取得する
						if (cursor.moveToFirst()) {

							// アルバムアート(アルバムの画像)が格納されているディレクトリのパスを取得する
							final int art = cursor.getColumnIndexOrThrow(
									("album_art"));

							// The album-art lookup is optional: a missing album_art column is
							// swallowed by the inner catch, and the fields already read are kept.
							dDoc.strImage = cursor.getString(art);
						}

					} catch (IllegalArgumentException e) {
						// アルバムアートが取得できない時は無視する
					}

				} catch (NullPointerException e) {
					// 該当URIに対する音声情報が取得できなかった時
					dDoc = null;
				} catch (IllegalArgumentException e) {
					// 音声情報の項目が無いURIの時
					dDoc = null;
				}
			}
		}
		// Callers must handle a null return as well as an object whose fields may still hold their
		// defaults.
		return dDoc;
	}

}
