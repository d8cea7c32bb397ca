/*
 * Posts a push messaging registration for this device to an app server and returns the HTTP status
 * code. PostGCMRegAPI builds seven form fields: package, registration ID, device UUID, time zone,
 * brand, maker plus model, and SDK level. It sends them as a POST through the inherited
 * RHttpRequestExecute and reads the status line from the response.
 */
package fenlelin.RLib.RGCM;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;

public class RGCMHttpRequest extends RHttpRequest 
{
	public RGCMHttpRequest()
	{		
	}

	/**GCM登録機能を実行する
	 * @param csContext
	 * @param strRegURL
	 * @param regId
	 * @return
	 */
	public int PostGCMRegAPI(Context csContext, String strRegURL, String regId) 
	{
		// 401 is returned whenever there is no response, no status line, or an
		// IllegalStateException, so a caller that checks for 201 treats all of these as failure.
		int nRespons = 401;
		List<NameValuePair> csPostData = new ArrayList<NameValuePair>(7);

		//Postデータを設定
		csPostData.add(new BasicNameValuePair("device[package]", csContext.getPackageName()));
		csPostData.add(new BasicNameValuePair("device[registration_id]", regId));
		csPostData.add(new BasicNameValuePair("device[uuid]", RDeviceManager.GetUUID(csContext)));
		csPostData.add(new BasicNameValuePair("device[timezone]", TimeZone.getDefault().getID()));
		csPostData.add(new BasicNameValuePair("device[carrier]", Build.BRAND));
		csPostData.add(new BasicNameValuePair("device[model_name]",  Build.MANUFACTURER + " " + Build.MODEL));
		// SDK_INT is sent as decimal text, so 19 becomes "19".
		csPostData.add(new BasicNameValuePair("device[version]", String.format("%d", Build.VERSION.SDK_INT)));
		Log.v("GCMIntentService", "TimeZone = " + TimeZone.getDefault().getID());
		
		try 
		{
			DocRHttpRequest dRequest = new DocRHttpRequest(csContext,strRegURL, csPostData, null);
			
			DocRHttpResponse dRespons = super.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_POST);

			if (dRespons != null)
			{
				if ((dRespons.mhttpResponse != null) && (dRespons.mhttpResponse.getStatusLine() != null))
				{
					nRespons = dRespons.mhttpResponse.getStatusLine().getStatusCode();	
				}
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return nRespons;
	}
}
