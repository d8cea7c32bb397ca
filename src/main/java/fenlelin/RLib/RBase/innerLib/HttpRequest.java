/*
 * Sends a GET to the given URL through the inherited RHttpRequest machinery and returns the
 * response body as a string.
 */
package fenlelin.RLib.RBase.innerLib;

import android.content.Context;

import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;

public class HttpRequest extends RHttpRequest{

	public HttpRequest() {
	}
	
	
	public String GetForceUpdateInfo(Context csContext, String strURL){
		
		//Get時のパラメータは、
		//リクエストURLのパラメータに設定できるため、ここではnullとする
		DocRHttpRequest dRequest = new DocRHttpRequest(csContext, strURL, null, null);
		
		DocRHttpResponse dRespons = super.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);

		// The parent class helper turns the response object into text.
		String strReturn = super.GetStringFromResponseInfo(dRespons);
		
		return strReturn;
	}
	
}
