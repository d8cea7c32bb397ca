/*
 * Plain data holder for one news item as read from the news database, including the date from
 * which its push notification may start.
 */
package fenlelin.RLib.RService.Doc;

public class DocNewsInfo2 
{
	public int mId 							= 0;			// お知らせID
	
	public String mTitle 					= "";			// お知らせタイトル
	public String mMessage					= "";			// お知らせメッセージ
	public String mUrl			 			= "";			// お知らせURL
	public String mPackageName 			= "";			// アプリのパッケージ名
	public String mNotificationStartDate 	= "";			// プッシュ通知開始日
	
	public String toString() 
	{
		// Joins every field with "/" in declaration order, e.g. 3/Title/Msg/url/pkg/date.
		return mId + "/" + mTitle + "/" + mMessage + "/" + mUrl + "/" + mPackageName + "/" + mNotificationStartDate;
	}
}
