/*
 * Downloads one image with a GET through RHttpRequest, returns the HTTP status, and keeps the
 * decoded bitmap for getResBitmap to read afterwards.
 */
package fenlelin.RLib;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;

/**
 * 画像取得リクエスト
 */
public class RHttpServerRequest
{
	private Bitmap mbmpRes = null;

	public RHttpServerRequest()
	{
	}

	/**
	 * 画像を取得する
	 * @return HTTPステータス（通信できない場合はRHttpRequestのエラー値）
	 */
	public int requestImage(String strURL)
	{
		RHttpRequest csRequest = new RHttpRequest();
		DocRHttpResponse dResponse = csRequest.RHttpRequestExecute(
				new DocRHttpRequest(null, strURL, null, ""),
				RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
		if (dResponse == null)
		{
			// With no response at all, the request's own status value is returned instead of an
			// HTTP code.
			return csRequest.mnRequestStatus;
		}
		int nStatus = dResponse.mhttpResponse.getStatusLine().getStatusCode();
		if (nStatus == 200)
		{
			try
			{
				// The image is decoded only on a 200; otherwise, or on an IOException, mbmpRes
				// keeps whatever an earlier call stored.
				mbmpRes = BitmapFactory.decodeStream(dResponse.mhttpResponse.getEntity().getContent());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return nStatus;
	}

	/**
	 * 取得した画像
	 */
	public Bitmap getResBitmap()
	{
		return mbmpRes;
	}
}
