package fenlelin.RLib.RBase;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * 非同期クエリ用クラス（バージョンを選ばない）
 */
public abstract class RBaseAsyncQueryHandler extends AsyncQueryHandler 
{
	/**
	 * コンストラクタ
	 * 
	 * @param cr
	 */
	public RBaseAsyncQueryHandler(ContentResolver cr) 
	{
		// AsyncQueryHandler is a Handler, so it needs a Looper on the constructing thread. The
		// completion hooks run on that thread.
		super(cr);
	}

	/**
	 * 指定したURIのContentProviderからデータ取得したときに呼ばれる
	 * @param nToken
	 *            トークン番号
	 * @param cookie
	 *            クッキー
	 * @param cursor
	 *            取得データ
	 */
	@Override
	public void onQueryComplete(int nToken, Object cookie, Cursor cursor) 
	{
		// The base implementation runs first, then the subclass hook. Subclasses never need to
		// call super themselves.
		super.onQueryComplete(nToken, cookie, cursor);
		this.onQueryCompleted(nToken, cookie, cursor);
	}
	/**
	 * 指定したURIのContentProviderへデータを登録したときに呼ばれる
	 * @param nToken
	 *            トークン番号
	 * @param cookie
	 *            クッキー
	 * @param uri
	 *            登録先URI
	 */
	@Override
	public void onInsertComplete(int nToken, Object cookie, Uri uri) 
	{
		super.onInsertComplete(nToken, cookie, uri);
		this.onInsertCompleted(nToken, cookie, uri);
	}
	/**
	 * 指定したURIのContentProviderのデータを更新したときに呼ばれる
	 * @param nToken
	 *            トークン番号
	 * @param cookie
	 *            クッキー
	 * @param result
	 *            更新件数
	 */
	@Override
	public void onUpdateComplete(int nToken, Object cookie, int result) 
	{
		super.onUpdateComplete(nToken, cookie, result);
		this.onUpdateCompleted(nToken, cookie, result);
	}
	/**
	 * 指定したURIのContentProviderのデータを削除したときに呼ばれる
	 * @param nToken
	 *            トークン番号
	 * @param cookie
	 *            クッキー
	 * @param result
	 *            削除件数
	 */
	@Override
	public void onDeleteComplete(int nToken, Object cookie, int result) 
	{
		super.onDeleteComplete(nToken, cookie, result);
		this.onDeleteCompleted(nToken, cookie, result);
	}
	/**
	 * Every subclass must implement all four hooks, even for operations it never starts. The
	 * subclass owns the cursor it receives and must close it.
	 */
	public abstract void onQueryCompleted(int nToken, Object cookie, Cursor cursor);
	public abstract void onInsertCompleted(int nToken, Object cookie, Uri uri);
	public abstract void onUpdateCompleted(int nToken, Object cookie, int result);
	public abstract void onDeleteCompleted(int nToken, Object cookie, int result);
}
