/*
 * Reads and writes news and notification records in the two tables that RNewsDbHelper defines,
 * converting between cursor rows or ContentValues and DocNewsInfo2 or DocNotificationInfo objects.
 * Every read gets a database from the shared helper, walks a cursor into a list and closes the
 * cursor; single-record reads return the list's only element or null. The update methods first
 * look the record up by id and insert it when absent, so callers can use them as a save. close()
 * releases the helper and with it the open database.
 */
package fenlelin.RLib.RDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import fenlelin.RLib.RService.Doc.DocNewsInfo2;
import fenlelin.RLib.RService.Doc.DocNotificationInfo;

/**
 * No database handle is kept here; each call asks the helper, which opens the file on first use
 * (running onCreate if the file is new) and hands back the already open database afterwards.
 */
public class RNewsDb
{
	// ----------------------------------------------------------------------
	//  Instance variables
	// ----------------------------------------------------------------------

	private RNewsDbHelper	mHelper = null;

	// ----------------------------------------------------------------------
	//  Constructors
	// ----------------------------------------------------------------------

	public RNewsDb( Context context )
	{
		// One helper per instance, so every method of this object shares the same underlying
		// database connection until close() is called.
		this.mHelper = new RNewsDbHelper( context );
	}

	// ----------------------------------------------------------------------
	//  Public instance methods
	// ----------------------------------------------------------------------

	public List<DocNewsInfo2> getNewsInfo()
	{
		final	List<DocNewsInfo2>	itemList = new ArrayList<>();
		final	SQLiteDatabase		db       = this.mHelper.getReadableDatabase();
		// Null selection and ordering return every row in the order SQLite happens to produce; an
		// empty table gives an empty list, never null.
		final	Cursor				cursor   = db.query( RNewsDbHelper.TABLE_NEWS_INFO.NAME, null, null, null, null, null, null );

		while( cursor.moveToNext() )
		{
			itemList.add( cursorToNewsInfo( cursor ) );
		}
		cursor.close();

		return itemList;
	}

	public DocNewsInfo2 getNewsInfo( int id )
	{
		final	List<DocNewsInfo2>	itemList = new ArrayList<>();
		final	SQLiteDatabase		db       = this.mHelper.getReadableDatabase();
		// _id is declared UNIQUE, so at most one row matches; the bound argument is the id as
		// text, e.g. id 7 becomes "7".
		final	Cursor				cursor   = db.query( RNewsDbHelper.TABLE_NEWS_INFO.NAME, null, RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_ID + "=?", new String[]{ String.valueOf( id ) }, null, null, null );

		while( cursor.moveToNext() )
		{
			itemList.add( cursorToNewsInfo( cursor ) );
		}
		cursor.close();

		// Size 1 yields that row; no match, e.g. asking for an id that was never inserted, yields
		// null.
		if( itemList.size() == 1 )
		{
			return itemList.get( 0 );
		}

		return null;
	}

	public DocNewsInfo2 getLatestNewsInfo()
	{
		final	List<DocNewsInfo2>	itemList = new ArrayList<>();
		final	SQLiteDatabase		db       = this.mHelper.getReadableDatabase();
		// Sorting by _id descending with a limit of "1" keeps only the largest id, e.g. stored ids
		// 3, 9 and 5 return the record with id 9; an empty table returns null.
		final	Cursor				cursor   = db.query( RNewsDbHelper.TABLE_NEWS_INFO.NAME, null, null, null, null, null, RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_ID + " DESC", "1" );

		while( cursor.moveToNext() )
		{
			itemList.add( cursorToNewsInfo( cursor ) );
		}
		cursor.close();

		if( itemList.size() == 1 )
		{
			return itemList.get( 0 );
		}

		return null;
	}

	public void insertNewsInfo( DocNewsInfo2 info )
	{
		final SQLiteDatabase db = this.mHelper.getWritableDatabase();
		// The row's _id comes from info.mId, so inserting an id that already exists breaks the
		// UNIQUE constraint; SQLiteDatabase.insert then returns -1 instead of throwing and the
		// stored row stays as it was.
		db.insert( RNewsDbHelper.TABLE_NEWS_INFO.NAME, null, newsInfoToContentValues( info ) );
	}

	public void updateNewsInfo( DocNewsInfo2 info )
	{
		// Existence is decided by a separate read on the same id before writing, so this behaves
		// as insert-or-replace keyed on mId.
		final DocNewsInfo2	newsInfo = this.getNewsInfo( info.mId );

		if( newsInfo != null )
		{
			final SQLiteDatabase db = this.mHelper.getWritableDatabase();
			// Every column, including _id with its unchanged value, is overwritten from info, so
			// fields left null in info become null in the row.
			db.update( RNewsDbHelper.TABLE_NEWS_INFO.NAME, newsInfoToContentValues( info ), RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_ID + "=?", new String[]{ String.valueOf( info.mId ) } );
		}
		else
		{
			this.insertNewsInfo( info );
		}
	}


	public List<DocNotificationInfo> getNotificationInfo()
	{
		final	List<DocNotificationInfo>	infoList = new ArrayList<>();
		final	SQLiteDatabase				db       = this.mHelper.getReadableDatabase();
		// Same pattern as the news list: all notification rows, unordered, an empty list when the
		// table is empty.
		final	Cursor						cursor   = db.query( RNewsDbHelper.TABLE_NOTIFICATION_INFO.NAME, null, null, null, null, null, null );

		while( cursor.moveToNext() )
		{
			infoList.add( cursorToNotificationInfo( cursor ) );
		}
		cursor.close();

		return infoList;
	}

	public DocNotificationInfo getNotificationInfo( int id )
	{
		final	List<DocNotificationInfo>	infoList = new ArrayList<>();
		final	SQLiteDatabase				db       = this.mHelper.getReadableDatabase();
		// Matches on the notification _id, which the table keeps unique, so the list holds zero or
		// one element.
		final	Cursor						cursor   = db.query( RNewsDbHelper.TABLE_NOTIFICATION_INFO.NAME, null, RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_ID + "=?", new String[]{ String.valueOf( id ) }, null, null, null );

		while( cursor.moveToNext() )
		{
			infoList.add( cursorToNotificationInfo( cursor ) );
		}
		cursor.close();

		if( infoList.size() == 1 )
		{
			return infoList.get( 0 );
		}

		return null;
	}

	public DocNotificationInfo getLatestNotificationInfo()
	{
		final	List<DocNotificationInfo>	itemList = new ArrayList<>();
		final	SQLiteDatabase				db       = this.mHelper.getReadableDatabase();
		// Largest notification _id wins, e.g. ids 2 and 4 return id 4; no rows returns null.
		final	Cursor						cursor   = db.query( RNewsDbHelper.TABLE_NOTIFICATION_INFO.NAME, null, null, null, null, null, RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_ID + " DESC", "1" );

		while( cursor.moveToNext() )
		{
			itemList.add( cursorToNotificationInfo( cursor ) );
		}
		cursor.close();

		if( itemList.size() == 1 )
		{
			return itemList.get( 0 );
		}

		return null;
	}

	public void insertNotificationInfo( DocNotificationInfo info )
	{
		final SQLiteDatabase db = this.mHelper.getWritableDatabase();
		// The caller's mId becomes _id, so a repeated id is rejected by the UNIQUE constraint and
		// the call returns -1 without throwing.
		db.insert( RNewsDbHelper.TABLE_NOTIFICATION_INFO.NAME, null, notificationInfoToContentValues( info ) );
	}

	public void updateNotificationInfo( DocNotificationInfo info )
	{
		// An existing notification is overwritten in place; otherwise it is inserted with the same
		// id.
		final DocNotificationInfo	notificationInfo = this.getNotificationInfo( info.mId );

		if( notificationInfo != null )
		{
			final SQLiteDatabase	db = this.mHelper.getWritableDatabase();
			db.update( RNewsDbHelper.TABLE_NOTIFICATION_INFO.NAME, notificationInfoToContentValues( info ), RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_ID + "=?", new String[]{ String.valueOf( info.mId ) } );
		}
		else
		{
			this.insertNotificationInfo( info );
		}
	}


	/**
	 * DBヘルパーをクローズする.
	 */
	public void close()
	{
		// mHelper is set in the constructor, so this is normally true; the helper's close() shuts
		// its open database, and a later read or write through the helper opens it again.
		if( this.mHelper != null )
		{
			this.mHelper.close();
		}
	}

	// ----------------------------------------------------------------------
	//  Private instance methods
	// ----------------------------------------------------------------------

	private DocNewsInfo2 cursorToNewsInfo( Cursor cursor )
	{
		final DocNewsInfo2	newsInfo = new DocNewsInfo2();

		// Columns are looked up by name, which works because every query here passes a null column
		// list and so returns all columns of the table.
		newsInfo.mId						= cursor.getInt(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_ID ) );
		newsInfo.mTitle						= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_TITLE ) );
		newsInfo.mMessage					= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_MESSAGE ) );
		newsInfo.mUrl						= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_URL ) );
		newsInfo.mPackageName				= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_PACKAGE ) );
		newsInfo.mNotificationStartDate		= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_NOTIFICATION_START_DATE ) );

		return newsInfo;
	}

	private DocNotificationInfo cursorToNotificationInfo( Cursor cursor )
	{
		final DocNotificationInfo	notificationInfo = new DocNotificationInfo();

		notificationInfo.mId				= cursor.getInt(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_ID ) );
		// The flag column is declared TEXT, so the integer written by
		// notificationInfoToContentValues is stored as text and getInt reads it back as a number.
		final int nNotificationFlag			= cursor.getInt(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_FLAG ) );
		// Only a stored value equal to IS_NOTIFIED counts as notified; IS_NOT_NOTIFIED or any
		// other value gives false.
		notificationInfo.mIsNotified		= ( nNotificationFlag == DocNotificationInfo.IS_NOTIFIED );
		notificationInfo.mNotificationDate	= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_DATE ) );
		notificationInfo.mPackageName		= cursor.getString(	cursor.getColumnIndex( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_SENDER_PACKAGE ) );

		return notificationInfo;
	}


	private ContentValues newsInfoToContentValues( DocNewsInfo2 newsInfo )
	{
		final ContentValues	values = new ContentValues();

		// TODO : 必要事項入力チェック
		values.put( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_ID,							newsInfo.mId );
		// The key is written explicitly from mId, so record ids are chosen by the caller and not
		// generated by the database.
		values.put( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_TITLE,						newsInfo.mTitle );
		values.put( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_MESSAGE,						newsInfo.mMessage );
		values.put( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_URL,							newsInfo.mUrl );
		values.put( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_PACKAGE  ,					newsInfo.mPackageName );
		values.put( RNewsDbHelper.TABLE_NEWS_INFO.COLUMN_NEWS_NOTIFICATION_START_DATE ,		newsInfo.mNotificationStartDate );

		return values;
	}

	private ContentValues notificationInfoToContentValues( DocNotificationInfo notificationInfo )
	{
		final ContentValues values = new ContentValues();

		// TODO : 必要事項入力チェック
		values.put( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_ID,				notificationInfo.mId );
		// The boolean is stored as one of two integer constants, the reverse of the comparison in
		// cursorToNotificationInfo, so a true value round-trips as true.
		values.put( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_FLAG,				notificationInfo.mIsNotified ? DocNotificationInfo.IS_NOTIFIED : DocNotificationInfo.IS_NOT_NOTIFIED );
		values.put( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_DATE,				notificationInfo.mNotificationDate );
		values.put( RNewsDbHelper.TABLE_NOTIFICATION_INFO.COLUMN_NOTIFICATION_SENDER_PACKAGE,	notificationInfo.mPackageName );

		return values;
	}
}
