/*
 * Sends one HTTP request per call through Apache HttpClient and reads the reply back in several
 * forms. RHttpRequestExecute takes a DocRHttpRequest and picks POST, GET, PUT or DELETE from the
 * type code. It wraps the raw reply in a DocRHttpResponse, or returns null and leaves an error
 * code in mnRequestStatus. The Get…FromResponseInfo methods take that response and return its body
 * as a stream, string or int, or its headers, and give a result only for status 200.
 * SetCookieFromResponseInfo copies the first Set-Cookie header into the WebView cookie store for
 * the request URL.
 */
package fenlelin.RLib.RHttp;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;

/**
 * Http˜¢Çð”¢Çð”òŠ””úŠ”’ãŠ”’ã”ˆ”’ã
 */
public class RHttpRequest {

	/** Request type */
	public final static int RHTTPREQUEST_REQUEST_TYPE_POST								= 0;
	public final static int RHTTPREQUEST_REQUEST_TYPE_GET								= 1;
	public final static int RHTTPREQUEST_REQUEST_TYPE_PUT								= 2;
	public final static int RHTTPREQUEST_REQUEST_TYPE_DELETE							= 3;
	
	/**
	 * Values stored in mnRequestStatus; the negative ones are local error codes, not HTTP
	 * statuses.
	 */
	public static int REQUEST_STATUS_OK = 200;
	public static int REQUEST_STATUS_UNKNOW_PAGE = 404;
	public static int REQUEST_STATUS_CONNECT_TIMEOUT = -9999;
	/**
	 * Shares -9999 with the connect timeout, so callers cannot tell the two timeouts apart.
	 */
	public static int REQUEST_STATUS_SOCKET_TIMEOUT = REQUEST_STATUS_CONNECT_TIMEOUT;
	public static int REQUEST_STATUS_UNSUPPORT_ENCODING = -9997;
	public static int REQUEST_STATUS_IOEXCEPTION = -9996;
	public static int REQUEST_STATUS_NO_NETWORK = -9995;
	//ê¬o
	public int mnRequestStatus = REQUEST_STATUS_IOEXCEPTION;
	
	/**
	 * Coustracer
	 */
	public RHttpRequest()
	{
	}
	
	/**
	 * Precondition: dRequest.mstrUserAgent and mstrCookie must be non-null, since their length()
	 * is read. A type code outside 0 to 3 sends nothing and returns a response whose mhttpResponse
	 * is null.
	 */
	public DocRHttpResponse RHttpRequestExecute(DocRHttpRequest dRequest , int nRequestType)	{
		//ÔConseq
		DocRHttpResponse dResponse = new DocRHttpResponse(dRequest.mcsContext, dRequest.mstrRequestURL);
		// A new client is built for each call, so no connections or client-side cookies carry over
		// between requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams httpParms = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms; exceeding either one ends in the catch
		// blocks below.
		HttpConnectionParams.setConnectionTimeout(httpParms, 10000);
		HttpConnectionParams.setSoTimeout(httpParms, 10000);
		// Without a non-empty user agent, HttpClient's own default is sent.
		if(dRequest.mstrUserAgent.length() > 0) {
			httpParms.setParameter(CoreProtocolPNames.USER_AGENT, dRequest.mstrUserAgent);
		}
		
		// The three specific exceptions caught below are IOException subclasses, so their catches
		// must stay above the generic one or the code will not compile.
		try {
			//request Type judge
			if(nRequestType == RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_POST) {
				//Make the HttpPost object and put into values
				HttpPost httpPost = new HttpPost(dRequest.mstrRequestURL);
				if(dRequest.mstrCookie.length() > 0) {
					httpPost.addHeader("Cookie", dRequest.mstrCookie);
				}
				// Parameters are URL-encoded as UTF-8 form data, e.g. name "a b" is sent as
				// name=a+b; the GET and DELETE branches ignore maryNameValue.
				if(dRequest.maryNameValue != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(dRequest.maryNameValue, HTTP.UTF_8));
				}
				httpPost.setParams(httpParms);
				dResponse.mhttpResponse = httpclient.execute(httpPost);
			} else if(nRequestType == RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET) {
				//Make the Httpget object and put into values
				HttpGet httpGet = new HttpGet(dRequest.mstrRequestURL);
				if(dRequest.mstrCookie.length() > 0) {
					httpGet.addHeader("Cookie", dRequest.mstrCookie);
				}
				httpGet.setParams(httpParms);
				dResponse.mhttpResponse = httpclient.execute(httpGet);
			} else if(nRequestType == RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_PUT) {
				HttpPut httpPut = new HttpPut(dRequest.mstrRequestURL);
				if(dRequest.mstrCookie.length() > 0) {
					httpPut.addHeader("Cookie", dRequest.mstrCookie);
				}
				if(dRequest.maryNameValue != null) {
					httpPut.setEntity(new UrlEncodedFormEntity(dRequest.maryNameValue, HTTP.UTF_8));
				}
				httpPut.setParams(httpParms);
				dResponse.mhttpResponse = httpclient.execute(httpPut);
			} else if(nRequestType == RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_DELETE) {
				HttpDelete httpDelete = new HttpDelete(dRequest.mstrRequestURL);
				if(dRequest.mstrCookie.length() > 0) {
					httpDelete.addHeader("Cookie", dRequest.mstrCookie);
				}
				httpDelete.setParams(httpParms);
				dResponse.mhttpResponse = httpclient.execute(httpDelete);
			}
			
			// mnRequestStatus is written only on failure, so a success leaves it unchanged.
			return dResponse;
			
		} catch (ConnectTimeoutException e) {
			mnRequestStatus = REQUEST_STATUS_CONNECT_TIMEOUT;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			mnRequestStatus = REQUEST_STATUS_SOCKET_TIMEOUT;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			mnRequestStatus = REQUEST_STATUS_UNSUPPORT_ENCODING;
			e.printStackTrace();
		} catch (IOException e) {
			mnRequestStatus = REQUEST_STATUS_IOEXCEPTION;
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Copies the whole body into memory and returns it as a new stream; null when the response is
	 * missing or not 200, when the body is empty, or when reading fails.
	 */
	public InputStream GetInputStremFromResponseInfo(DocRHttpResponse dResponse) {
		if(dResponse != null && dResponse.mhttpResponse != null && dResponse.mhttpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				dResponse.mhttpResponse.getEntity().writeTo(byteArrayOutputStream);
				byte[] aryData = byteArrayOutputStream.toByteArray();
				if(aryData.length > 0) {
					return new ByteArrayInputStream(aryData);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the body text for status 200 and an empty string otherwise, so an empty body looks
	 * the same as a failure.
	 */
	public String GetStringFromResponseInfo(DocRHttpResponse dResponse) {
		if(dResponse != null && dResponse.mhttpResponse != null && dResponse.mhttpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				dResponse.mhttpResponse.getEntity().writeTo(byteArrayOutputStream);
				// Decodes with the platform default charset, not the charset the response
				// declares.
				String strData = byteArrayOutputStream.toString();
				if(strData != null) {
					return strData;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	
	/**
	 * Parses the trimmed body as a decimal int, e.g. " 42" followed by a newline gives 42. It
	 * returns -1 for a non-200, unreadable or non-numeric body, so a real body of -1 looks the
	 * same.
	 */
	public int GetIntFromResponseInfo(DocRHttpResponse dResponse) {
		if(dResponse != null && dResponse.mhttpResponse != null && dResponse.mhttpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				dResponse.mhttpResponse.getEntity().writeTo(byteArrayOutputStream);
				String strData = byteArrayOutputStream.toString();
				if(strData != null) {
					try {
						int nNum = Integer.parseInt(strData.trim());
						return nNum;
					} catch(NumberFormatException e)	{
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return -1;
	}

	/**
	 * Returns only the first Set-Cookie header and, through GetHeaderFromResponseInfo, only for
	 * status 200. With no match, that method returns a one-slot array holding null, so the result
	 * is null as well.
	 */
	public Header GetCookieFromResponseInfo(DocRHttpResponse dResponse) {
		if(dResponse != null && dResponse.mhttpResponse != null) {
			
			String[] arystrCookie = new String[1];
			arystrCookie[0] = "Set-Cookie";
			Header[] aryHeader = GetHeaderFromResponseInfo(dResponse, arystrCookie);
			if(aryHeader != null && aryHeader.length > 0) {
				return aryHeader[0];
			}
		}
		
		return null;
	}
	
	public void SetCookieFromResponseInfo(DocRHttpResponse dResponse) {
		if(dResponse != null && dResponse.mhttpResponse != null) {
			Header hCookie = GetCookieFromResponseInfo(dResponse);
			
			// CookieSyncManager.getInstance needs createInstance to have run first, so this call
			// must come before the sync below.
			CookieSyncManager.createInstance(dResponse.mcsContext);
			if(hCookie != null) {
				CookieManager cookieManager = CookieManager.getInstance();
				// Stores the raw header value keyed by the request URL.
				cookieManager.setCookie(dResponse.mstrRequestURL, hCookie.getValue());
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Returns an array with one slot per requested name. Slots are filled in response-header order
	 * with case-sensitive name matches, and unused slots stay null. Example: asking for {"A","B"}
	 * from headers A, A, B gives [A, A] and drops B. Returns null when the response is missing or
	 * not 200.
	 */
	public Header[] GetHeaderFromResponseInfo(DocRHttpResponse dResponse ,String[] arystrGetHeaderName) {
		if(dResponse != null && dResponse.mhttpResponse != null && dResponse.mhttpResponse.getStatusLine().getStatusCode() == 200) {
			Header[] RtHeader = new Header[arystrGetHeaderName.length];
			
			int nCount = 0;
			Header[] arrHeader = dResponse.mhttpResponse.getAllHeaders();
			for (Header header : arrHeader) {
				String sHeaderName = header.getName();
				for(String strHeaderName : arystrGetHeaderName) {
					// keep only as many matches as the result array can hold
					if(strHeaderName.equals(sHeaderName) && nCount < RtHeader.length) {
						RtHeader[nCount++] = header;
					}
				}
			}
			return RtHeader;
		}
		
		return null;
	}
}
