/*
 * Shows an icon-ad banner in a web view inside a caller's layout, or hides the layout when offline
 * or when the camouflage flag is set. An async task first redraws the banner from the query string
 * saved last time, then fetches the ad list in the background. It builds a new query string of IDs
 * for apps not installed and saves it in RLibPreferences. The banner is redrawn only if that saved
 * string changed. Release frees the current web view.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RIgnis.Doc.DocIconAdInfo;
import fenlelin.RLib.RUtils.RLibPreferences;
import fenlelin.RLib.RView.RWebView;

public class RIgnisIconAdView
{
	private RWebView	mcsRWebView		= null;
	/**
	 * This is read only when a banner is built, so SetTrans must be called before DispIconAdView
	 * to take effect.
	 */
	private boolean		mbTrans			= true;
	private Activity	mcsActivity		= null;
	private String		mstrIconAdJson	= "";
	private String		mstrURL			= "";
	private LinearLayout	mllAdView	= null;
	/**
	 * Holds the query string in use before the fetch, which onPostExecute compares against.
	 */
	private String		mstrPreParam	= "";

	public void DispIconAdView(Activity csActivity
			, LinearLayout llAdView
			, String strWebURL
			, String strIconAdInfoURL)
	{
		mcsActivity		= csActivity;
		// This is the URL of the JSON ad list, not JSON text.
		mstrIconAdJson	= strIconAdInfoURL;
		mstrURL			= strWebURL;
		mllAdView		= llAdView;

		if (RDeviceManager.isNetWorkConnected(csActivity)
			&& !new RLibPreferences(csActivity).GetCamouflageFlag())
		{
			RAsyncDispIconAdView async = new RAsyncDispIconAdView();
			async.execute();
		}
		else
		{
			llAdView.setVisibility(View.GONE);
		}
	}

	private void ReadIconAdInfo()
	{
		// Runs on the background thread from doInBackground.
		if (RDeviceManager.isNetWorkConnected(mcsActivity))
		{
			HttpRequest csRequest = new HttpRequest();
			String strJSON = csRequest.GetIconAdInfoAPI(mcsActivity, mstrIconAdJson);

			if (strJSON != null && strJSON.length() != 0)
			{
				// A parse failure returns null, which leaves the saved parameter untouched.
				ArrayList<DocIconAdInfo> aryAdInfo = PerserIconAdInfoData(strJSON);
				
				if (aryAdInfo != null)
				{
					String strIconAdParam = "";
					// Numbering counts only the apps included, so keys stay contiguous. For
					// example, IDs 10 (installed), 20 and 30 give "?pr1=20&pr2=30".
					int nCount = 1;
					
					for (int nIndex = 0; nIndex < aryAdInfo.size(); nIndex++)
					{
						DocIconAdInfo dDoc = aryAdInfo.get(nIndex);
						
						// 未インストールのアプリだけをパラメータに加える
						if (!RDeviceManager.IsExistApp(mcsActivity, dDoc.mstrPackageName))
						{
							if (strIconAdParam.length() == 0)
								strIconAdParam += "?";
							else
								strIconAdParam += "&";

							strIconAdParam
								= String.format(
									  "%spr%d=%d"
									, strIconAdParam
									, nCount++
									, dDoc.mnID);
						}
					}
					
					// The string is saved even when empty, for example when every app is
					// installed. The banner then loads the bare URL.
					new RLibPreferences(mcsActivity).SetIconAdParam(strIconAdParam);
				}
			}
		}
	}

	/**
	 * アプリ情報からアイコンID群を取得（非同期通信）
	 */
	private class RAsyncDispIconAdView extends AsyncTask<String, Integer, Integer>
	{
		public RAsyncDispIconAdView(){}
		
		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the UI thread before the fetch, so the previous banner appears
			// without waiting for the network.
			if (new RLibPreferences(mcsActivity).GetIconAdParam().length() != 0)
			{
				mstrPreParam = new RLibPreferences(mcsActivity).GetIconAdParam();
				DispAppBanner(); // 前回の情報でアプリバナー表示
			}
		}

		/**
		 * 非同期メイン
		 * @return 常に0
		 */
		@Override
		protected Integer doInBackground(String... params)
		{
			int nRt = 0;
			ReadIconAdInfo();
			return nRt;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			try
			{
				// If nothing was saved earlier, mstrPreParam stays "", so any new non-empty result
				// triggers a draw. Exceptions here are swallowed.
				if (!mstrPreParam.equals(new RLibPreferences(mcsActivity).GetIconAdParam()))
				{
					DispAppBanner(); // 入手した新しい情報でバナー表示
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private class HttpRequest extends RHttpRequest
	{
		/**
		 * アイコン広告の情報を取得する
		 * @return サーバーから返されたJSONデータ
		 */
		public String GetIconAdInfoAPI(Context csContext, String strURL)
		{
			String strAPIURL = strURL;
			DocRHttpRequest dRequest = new DocRHttpRequest(
					  csContext
					, strAPIURL
					, null
					, null);
			
			DocRHttpResponse dRespons = super.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
			return super.GetStringFromResponseInfo(dRespons);
		}
	}

	/**
	 * @param strJson JSON
	 * @return アイコン広告情報の一覧 / 失敗時はnull
	 */
	private ArrayList<DocIconAdInfo> PerserIconAdInfoData(String strJson)
	{
		// A single entry missing "id" or "package" makes the whole list null.
		ArrayList<DocIconAdInfo> aryAdInfo = new ArrayList<DocIconAdInfo>();
		
		try
		{
			JSONArray csJsonArray = new JSONArray(strJson);

			for (int nIndex = 0; nIndex < csJsonArray.length(); nIndex++)
			{
				JSONObject csOneObject = csJsonArray.getJSONObject(nIndex);

				DocIconAdInfo dDoc = new DocIconAdInfo();

				dDoc.mnID = csOneObject.getInt("id");
				dDoc.mstrPackageName = csOneObject.getString("package");

				aryAdInfo.add(dDoc);
			}
			
			return aryAdInfo;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void SetTrans(boolean bTrans)
	{
		mbTrans = bTrans;
	}

	/**
	 * Does nothing until a banner has been shown.
	 */
	public void ReloadWebView(String strURL)
	{
		if (mcsRWebView != null)
			mcsRWebView.getWebView().loadUrl(strURL);
	}

	/**
	 * 保存済みのパラメータを付けたＵＲＬでアプリバナーをＷＥＢビューに表示
	 */
	private void DispAppBanner()
	{
		// 前回のバナーを解放する
		Release();
		mcsRWebView	= new RWebView(mcsActivity, RWebView.R_WEBVIEW_PROGRESS_STYLE_NONE);
		mcsRWebView.SetVerticalScrollBar(View.GONE);
		mcsRWebView.SetHorizontalScrollbar(View.GONE);
		
		if (mbTrans)
		{
			mcsRWebView.getWebView().setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
		
		// Clears the previous banner view before adding the new one.
		mllAdView.removeAllViews();
		mllAdView.addView(mcsRWebView.getView());

		String strURL = mstrURL + new RLibPreferences(mcsActivity).GetIconAdParam();
		// The URL is the base web URL followed by the saved "?prN=ID" query.
		mcsRWebView.getWebView().loadUrl(mstrURL
				+ new RLibPreferences(mcsActivity).GetIconAdParam());
		mcsRWebView.getWebView().setWebViewClient(
				new RIgnisAdWebViewClient2(mcsRWebView.getWebView(), mcsActivity));
	}
	
	public void Release()
	{
		if (mcsRWebView != null)
			mcsRWebView.Release();
	}
}
