package fenlelin.RLib.RHttp.Doc;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Holds everything one call to RHttpRequest.RHttpRequestExecute needs; the context is carried over
 * to the response so cookies can be synced later.
 */
public class DocRHttpRequest {
	/** context */
	public Context mcsContext = null;
	/** request url */
	public String mstrRequestURL = "";
	/** request parameters */
	public List<NameValuePair> maryNameValue = null;
	/** cookie */
	public String mstrCookie = "";
	/** user agent */
	public String mstrUserAgent = "";
	
	/**
	 * ’·ÇÕ
	 * 
	 * @param csContext
	 * @param strRequestURL
	 * @param nameValuePair
	 * @param strCookie
	 */
	public DocRHttpRequest(Context csContext, String strRequestURL, List<NameValuePair> nameValuePair, String strCookie) {
		mcsContext = csContext;
		mstrRequestURL = strRequestURL;
		maryNameValue = nameValuePair;
		// A null or empty cookie leaves the field as "", so the length() checks made when sending
		// never see null.
		if(strCookie != null && strCookie.length() > 0) {
			mstrCookie = strCookie;
		}
	}
}
