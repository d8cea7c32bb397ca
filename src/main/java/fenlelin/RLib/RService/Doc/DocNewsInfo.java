/*
 * Plain data holder for one news item: its ID, title, message, URL, and the scheme and package
 * name tied to that URL.
 */
package fenlelin.RLib.RService.Doc;

public class DocNewsInfo 
{
	public int mnID 					= 0;			// お知らせID
	
	public String mstrTitle 			= "";			// お知らせタイトル
	public String mstrMsg				= "";			// お知らせメッセージ
	
	public String mstrURL 				= "";			// お知らせURL
	public String mstrURLScheme 		= "";		// お知らせURLに含まれるscheme
	public String mstrPackageName 		= "";		// お知らせURLに含まれるアプリのpackage名
}
