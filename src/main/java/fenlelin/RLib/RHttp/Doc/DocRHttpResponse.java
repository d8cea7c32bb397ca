/*
 * Holds the result of one HTTP call: the context and URL it was made with, plus the raw reply,
 * which starts out null.
 */
package fenlelin.RLib.RHttp.Doc;

import android.content.Context;

import org.apache.http.HttpResponse;

public class DocRHttpResponse {
	/** context */
	public Context mcsContext = null;
	public HttpResponse mhttpResponse = null;
	public String mstrRequestURL = "";
	
	/**
	 * ’·ÇÕ
	 * 
	 * @param csContext
	 * @param strRequestURL
	 */
	public DocRHttpResponse(Context csContext, String strRequestURL) {
		mcsContext = csContext;
		mstrRequestURL = strRequestURL;
	}
}
