/*
 * Creates the SQLite file that RNewsDb reads and writes, with two tables: news_info holding id,
 * title, message, URL, target package and start date, and notification_info holding id, notified
 * flag, date and sender package. Each nested table class gathers its table name, column names and
 * the CREATE and SELECT statements, and both key rows on an _id column declared NOT NULL, UNIQUE
 * and PRIMARY KEY. Tables are built only when the file does not yet exist, inside one transaction,
 * and the upgrade hook changes nothing.
 */
package fenlelin.RLib.RDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class RNewsDbHelper extends SQLiteOpenHelper
{
	/**
	 * SQLiteOpenHelper compares this against the version stored in the file; raising it makes the
	 * helper call onUpgrade on the next open.
	 */
	public	static	final	int			VERSION		= 1;
	/**
	 * Name of the database file in the app's private database directory; every RNewsDbHelper
	 * instance opens this same file.
	 */
	public	static	final	String		DB_NAME		= "NewsDb.db";


	public RNewsDbHelper( Context context )
	{
		// No cursor factory is passed, so the platform's default cursors are used.
		super( context, DB_NAME, null, VERSION );
	}

	/**
	 * Runs only when the file is first created, on the first getReadableDatabase or
	 * getWritableDatabase call, so later changes to the CREATE strings do not reach existing
	 * installs.
	 */
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		try
		{
			// Both tables are created inside one transaction so the file never ends up with only
			// one of them.
			db.beginTransaction();
			db.execSQL( TABLE_NEWS_INFO.SQL_CREATE_TABLE			);	// テーブル作成処理実行
			db.execSQL( TABLE_NOTIFICATION_INFO.SQL_CREATE_TABLE	);	// テーブル作成処理実行
			// Reached only if both statements succeed; if either throws, this is skipped and
			// endTransaction rolls back both creations.
			db.setTransactionSuccessful();
		}
		finally
		{
			// Runs whether or not creation succeeded, committing when marked successful and
			// rolling back otherwise, before any exception continues to the caller.
			db.endTransaction();
		}
	}

	/**
	 * Left empty, so raising VERSION updates the stored version number without changing either
	 * table or its data.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
	}

	/// テーブル定義
	public static class TABLE_NEWS_INFO implements BaseColumns
	{
		/** テーブル名. */
		public	static	final	String	NAME								= "news_info";

		/** ID. */
		public	static	final	String	COLUMN_NEWS_ID						= "_id";

		/** タイトル. */
		public	static	final	String	COLUMN_NEWS_TITLE					= "news_title";

		/** メッセージ. */
		public	static	final	String	COLUMN_NEWS_MESSAGE					= "news_message";

		/** URL. */
		public	static	final	String	COLUMN_NEWS_URL						= "news_url";

		/** 通知対象パッケージ. */
		public	static	final	String	COLUMN_NEWS_PACKAGE					= "news_package";

		/** 通知開始日. */
		public	static	final	String	COLUMN_NEWS_NOTIFICATION_START_DATE	= "news_notification_start_date";

		/** SQL生成 (テーブル作成). */
		static final String SQL_CREATE_TABLE = "CREATE TABLE " + NAME +
				" (" + COLUMN_NEWS_ID + " INTEGER NOT NULL UNIQUE"		+				// _id
				"," + COLUMN_NEWS_TITLE  + " TEXT"						+				// タイトル
				"," + COLUMN_NEWS_MESSAGE  + " TEXT"					+				// メッセージ
				"," + COLUMN_NEWS_URL  + " TEXT"						+				// URL
				"," + COLUMN_NEWS_PACKAGE  + " TEXT"					+				// 通知対象パッケージ
				"," + COLUMN_NEWS_NOTIFICATION_START_DATE  + " TEXT"	+				// 通知開始日
				"," + "PRIMARY KEY(" + COLUMN_NEWS_ID  + ")"			+				// プライマリーキー
				")"
		;

		/** SQL生成 (データ取得). */
		static final String SQL_QUERY = "SELECT " +
				COLUMN_NEWS_ID + "," +
				COLUMN_NEWS_TITLE + "," +
				COLUMN_NEWS_MESSAGE + "," +
				COLUMN_NEWS_URL + "," +
				COLUMN_NEWS_PACKAGE + "," +
				COLUMN_NEWS_NOTIFICATION_START_DATE +
				" FROM " + TABLE_NEWS_INFO.NAME;
	}

	/// テーブル定義
	public static class TABLE_NOTIFICATION_INFO implements BaseColumns
	{
		/** テーブル名. */
		public	static	final	String	NAME											= "notification_info";

		/** ID. */
		public	static	final	String	COLUMN_NOTIFICATION_ID							= "_id";

		/** 通知済みフラグ. */
		public	static	final	String	COLUMN_NOTIFICATION_FLAG						= "notification_flag";

		/** 通知日. */
		public	static	final	String	COLUMN_NOTIFICATION_DATE						= "notification_date";

		/** 通知実行アプリ. */
		public	static	final	String	COLUMN_NOTIFICATION_SENDER_PACKAGE				= "notification_sender_package";


		/** SQL生成 (テーブル作成). */
		static final String SQL_CREATE_TABLE = "create table " + NAME +
				" (" + COLUMN_NOTIFICATION_ID  + " INTEGER NOT NULL UNIQUE"		+	// _id
				"," + COLUMN_NOTIFICATION_FLAG  + " TEXT"							+	// 通知済みフラグ
				"," + COLUMN_NOTIFICATION_DATE  + " TEXT"							+	// 通知日
				"," + COLUMN_NOTIFICATION_SENDER_PACKAGE  + " TEXT"				+	// 通知実行アプリ
				"," + "PRIMARY KEY(" + COLUMN_NOTIFICATION_ID  + ")"			+	// プライマリーキー
				")"
		;

		/** SQL生成 (データ取得). */
		static final String SQL_QUERY = "SELECT " +
				COLUMN_NOTIFICATION_ID + "," +
				COLUMN_NOTIFICATION_FLAG + "," +
				COLUMN_NOTIFICATION_DATE + "," +
				COLUMN_NOTIFICATION_SENDER_PACKAGE +
				" FROM " + TABLE_NOTIFICATION_INFO.NAME;
	}
}
