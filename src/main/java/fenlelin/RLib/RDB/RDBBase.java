package fenlelin.RLib.RDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import fenlelin.RLib.RLogCat;
import fenlelin.RLib.RUtils.RPreferences;

/**
 * DBクラス基底クラス.<br>
 * RDBクラスを扱う場合にはこのクラスを継承すること。
 */
public abstract class RDBBase extends SQLiteOpenHelper
{
	private					SQLiteDatabase			m_csDB				= null;		 //!< DBクラスインスタンス
	public					Context					m_csContext			= null; //!< メインアプリケーションのコンテキスト
	private					RPreferences			m_csRPre			= null; //!< RLibのプリファレンス保持クラス

	public RDBBase( Context csAppContext, String strDBName, int nDBVersion )
	{
		// 親クラス初期化
		super( csAppContext, strDBName, null, nDBVersion );

		m_csContext		= csAppContext;
		// The vacuum date lives in the "preRLibIgnis" preferences under one fixed key, so every
		// subclass database shares one vacuum schedule.
		m_csRPre		= new RPreferences( csAppContext, "preRLibIgnis", Context.MODE_PRIVATE );
		// If opening fails, m_csDB stays null and the read and write methods below return their
		// error values.
		OpenDB( strDBName, nDBVersion );
	}
	/**
	 * DBオープン.
	 */
	public boolean OpenDB( String strDBName, int nDBVersion )
	{
		// オープン済みの場合はなにもしない。
		if( null != m_csDB ) return true;
		boolean blReturn = false;

		try
		{
			// 既存のDBをクローズしてから開き直す。
			CloseDB();
			m_csDB = getWritableDatabase();
			if( null != m_csDB )
			{
				// Vacuum runs on its own thread so opening does not wait for it. OpenDB reports
				// true once the thread has started, not when vacuum has finished.
				final Thread csThread = new Thread( new Runnable() {
					@Override
					public void run()
					{
						// Any Exception inside the worker is caught and printed, so a failed
						// vacuum does not undo the open.
						try
						{
							// 前回の vacum 経過日数を確認
							final long lCurrent			= System.currentTimeMillis();
							// A missing stored date falls back to lCurrent, so the difference is 0
							// and the equality test starts the first vacuum. 864000000 ms is 10 ×
							// 24 × 3600 × 1000, so vacuum otherwise runs at most once per ten
							// days. The date is saved before vacuum runs, so a failed vacuum is
							// not retried until ten more days pass.
							final long lPreVacumeDate	= m_csRPre.GetPreferencesLong( "pre_key_pre_db_vacume_date", lCurrent );

							// 10日経過したかvacume状態が取れていなかったらvacume処理開始
							if( 864000000L < ( lCurrent - lPreVacumeDate )
							||  lPreVacumeDate == lCurrent )
							{
								// vacume実行時間を更新
								m_csRPre.SetPreferencesLong( "pre_key_pre_db_vacume_date", lCurrent );

								// 最適化処理
								if( null != m_csDB ) m_csDB.execSQL( "vacuum" );
							}
						}
						catch( NullPointerException csE )
						{
							// 最適化失敗しても死なない様にする。
							csE.printStackTrace();
						}
						catch( SQLiteException csE )
						{
							// 最適化失敗しても死なない様にする。
							csE.printStackTrace();
						}
						catch( Exception csE )
						{
							// あり得ない
							csE.printStackTrace();
						}
					}
				});
				csThread.start();
				blReturn = true;
			}
		}
		catch( SQLiteException csE )
		{
			// DBオープン失敗
			RLogCat.OutputLogToError("SQLiteException", "function = OpenDB");
			blReturn = false;
		}
		return blReturn;
	}

	/**
	 * トランザクション開始
	 */
	public void beginTransaction()
	{
		// These three calls need a successful OpenDB; with m_csDB null they throw
		// NullPointerException.
		m_csDB.beginTransaction();
	}
	/**
	 * トランザクション成功設定
	 */
	public void setTransactionSuccessful()
	{
		m_csDB.setTransactionSuccessful();
	}
	/**
	 * トランザクション終了
	 */
	public void endTransaction()
	{
		m_csDB.endTransaction();
	}
	/**
	 *  DBクローズ処理
	 *  <br>全て終了時に呼ぶこと。
	 */
	public void CloseDB()
	{
		// オープン中のDBがある場合クローズする。
		if(m_csDB != null)
		{
			close();
			m_csDB = null;
		}
	}

	/**
	 * DBClose
	 */
	@Override
	public synchronized void close()
	{
		// m_csDB is cleared after the first close, so later calls do nothing.
		if(m_csDB != null)
		{
			m_csDB.close();
			super.close();
			m_csDB = null;
		}
	}

	/**
	 * データベースアップデート(update)
	 *
	 * @param strDBTableName テーブル
	 * @param values レコード値
	 * @param StrWhere where句
	 * @return 更新した行数, -1:エラー
	 */
	public int UpdateDB(String strDBTableName,ContentValues values,String StrWhere)
	{
		if( null == m_csDB ) return -1;

		// データ更新処理
		try
		{
			// The where arguments are null, so StrWhere must hold its values as literals. Returns
			// 0 when no row matches and -1 when closed or on error.
			return m_csDB.update( strDBTableName, values, StrWhere, null );
		}
		catch( SQLiteException csE )
		{
			// エラー
			RLogCat.OutputLogToError("SQLiteException", "function = writeDB-update");
			return -1;
		}
	}

	/**
	 * データベースアップデート(insert)
	 *
	 * @param strDBTableName テーブル
	 * @param values レコード値
	 */
	public void InsertDB(String strDBTableName,ContentValues values)
	{
		if( null == m_csDB ) return;

		// データ新規保存
		try
		{
			m_csDB.insert( strDBTableName, null , values);
		}
		catch( SQLiteException csE )
		{
			// エラー
			RLogCat.OutputLogToError("SQLiteException", "function = InsertDB");
		}
	}
	/**
	 * データベースアップデート
	 * @param strDBTableName テーブル
	 * @param values レコード値
	 * @param StrWhere where句
	 */
	public void writeDB(String strDBTableName,ContentValues values,String StrWhere)
	{
		if( null == m_csDB ) return;

		// データ更新処理
		int colNum = 0;
		try
		{
			colNum = m_csDB.update( strDBTableName, values, StrWhere, null );
		}
		catch( SQLiteException csE )
		{
			// エラー
			RLogCat.OutputLogToError("SQLiteException", "function = writeDB-update");
		}

		// colNum also stays 0 when update throws, so an update error leads to an insert attempt as
		// well.
		if( 0 == colNum )
		{
			// 保存データが無いので新規登録
			try
			{
				// データ新規保存
				m_csDB.insert( strDBTableName, "" , values);
			}
			catch( SQLiteException csE )
			{
				// エラー
				RLogCat.OutputLogToError("SQLiteException", "function = writeDB-insert");
			}
		}
	}

	/**
	 * データベース読み出し
	 * @param strSQL 読み出しSQL
	 * @return 設定したテーブルのカーソル(保存されていない場合はnull)
	 */
	public Cursor readDB(String strSQL)
	{
		// Returns null when closed or when the query fails; otherwise the caller must close the
		// cursor.
		if( null == m_csDB ) return null;
		Cursor clResCur = null;

		// データ読み込み処理
		// rawQueryでクエリ実行
		try
		{
			clResCur = m_csDB.rawQuery( strSQL, null );
		}
		catch( SQLiteException csE )
		{
			// エラー
			RLogCat.OutputLogToError("SQLiteException", "function = readDB");
		}
		return clResCur;
	}

	/**
	 * データベース削除
	 *
	 * @param strDBTableName テーブル名
	 * @param StrWhere where句
	 * @return 削除した行数, -1:エラー
	 */
	public int DeleteDB(String strDBTableName,String StrWhere)
	{
		if( null == m_csDB ) return -1;

		// データ削除処理
		try
		{
			return m_csDB.delete( strDBTableName, StrWhere, null );
		}
		catch( SQLiteException csE )
		{
			// エラー
			RLogCat.OutputLogToError("SQLiteException", "function = DeleteDB");
			return -1;
		}
	}

	/**
	 * open()で作成されなかった場合に呼び出される
	 * <br>テーブル作成は絶対にここでやること<br>
	 */
	@Override
	public abstract void onCreate(SQLiteDatabase csDB);

	/**
	 * DBversionが上がった場合に呼び出される<br>
	 * ここでテーブルをALTERする<br>
	 * @param nOldVersion 変更前のバージョン
	 * @param nNewVersion 変更後のバージョン
	 */
	@Override
	public abstract void onUpgrade(SQLiteDatabase csDB, int nOldVersion, int nNewVersion);

	/**
	 * オブジェクトからテーブルへデータ保存
	 * <br>derivation classerにて実装する事
	 * <br>複数個のDB datatureを持っているので外部からインターフェースしてやる<br>
	 * @param obj クラスオブジェクト
	 * @param nIdx ユーザー側管理のインデックス
	 */
	public abstract Object SetContentValueFromObject(Object obj, int nIdx);

	/**
	 * テーブルからオブジェクトへデータ保存
	 * <br>derivation classerにて実装する事
	 * <br>複数個のDB datatureを持っているので外部からインターフェースしてやる<br>
	 * @param csCur テーブルカーソル
	 * @param nIdx ユーザー側管理のインデックス
	 */
	public abstract Object SetObjectFromCursor(Cursor csCur, int nIdx);
}
