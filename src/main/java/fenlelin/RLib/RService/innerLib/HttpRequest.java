/*
 * Fetches the local notification JSON by sending a GET request to the given URL with the inherited
 * RHttpRequest helpers, and returns the response body as a string.
 */
package fenlelin.RLib.RService.innerLib;

import android.content.Context;

import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;

public class HttpRequest extends RHttpRequest 
{	
	/**
	 * ローカル通知のJSONを取得
	 * @param csContext	コンテキスト
	 * @param strURL	URL
	 * @return			JSONの文字列
	 */
	public String GetLocalNotificationInfo(Context csContext , String strURL)
	{
		DocRHttpRequest dRequest = new DocRHttpRequest(csContext, strURL, null, null);
		DocRHttpResponse dRespons = super.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
		return super.GetStringFromResponseInfo(dRespons);
	}
}
