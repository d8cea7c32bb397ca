/*
 * Per-news record of whether a push notification was already shown, when it was shown and for
 * which app package.
 */
package fenlelin.RLib.RService.Doc;

public class DocNotificationInfo 
{
	/**
	 * Integer forms of the notified flag, 1 for notified and 0 for not.
	 */
	public static final int IS_NOTIFIED = 1;
	public static final int IS_NOT_NOTIFIED = 0;
	
	public int mId 							= 0;			// お知らせID
	
	public boolean mIsNotified 				= false;		// プッシュ通知済みかどうか
	public String mNotificationDate			= "";			// プッシュ通知した日
	
	public String mPackageName 				= "";			// アプリのパッケージ名
	
	public String toString() 
	{
		return mId + "/" + mIsNotified + "/" + mNotificationDate + "/" + mPackageName;
	}
}
