/*
 * Builds an app-exit screen that is either a dialog holding an ad web view or the Metaps exchanger
 * finish screen. The constructor starts loading the web view, starts the exchanger when an ID is
 * given, and, when a stored app domain is set, runs a background fetch whose JSON weights go into
 * a weighted picker. DispAppEndDialogAdRectangle draws from that picker to choose which screen to
 * show, and falls back to whichever source is configured when the draw is null. After each show,
 * DispWebView builds a new, already loading web view for the next call.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.metaps.Exchanger;

import org.json.JSONException;
import org.json.JSONObject;

import fenlelin.RLib.DefRLib;
import fenlelin.RLib.R;
import fenlelin.RLib.RAlertDialog;
import fenlelin.RLib.RBase.RBaseAsyncTask;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RUtils.RLibPreferences;
import fenlelin.RLib.RUtils.RPreferences;
import fenlelin.RLib.RUtils.RWeightedRandom;
import fenlelin.RLib.RView.RWebView;

public class RIgnisEndDialog2
{
	private Context				mcsContext		= null;
	private RWebView			mcsRWebView		= null;
	private View				mcsView			= null;
	/**
	 * An empty URL or exchanger ID means that source is off. These strings must not be null,
	 * because every check calls isEmpty on them.
	 */
	private String				mstrURL			= "";
	private String				mstrAppURL		= "";
	private String				mstrExchangerID	= "";
	/**
	 * Values are the AD_WALL_* codes. Weights are added only in PerserWallAd, so until the fetch
	 * succeeds the picker holds nothing it was given here.
	 */
	private RWeightedRandom<Integer>	mRand		= null;

	/**
	 * These codes serve both as picker entries and as the branch keys in
	 * DispAppEndDialogAdRectangle.
	 */
	private static final int	AD_WALL_WEBVIEW		= 0;
	private static final int	AD_WALL_METAPS		= 1;

	public RIgnisEndDialog2(Activity csActivity, String strURL, String strExchangerID)
	{
		mRand = new RWeightedRandom<Integer>();
		
		mcsContext		= csActivity;
		mstrExchangerID = strExchangerID;
		mstrURL			= strURL;
		// The domain comes from the "preRLibIgnis" preferences. An empty value skips the weight
		// fetch below.
		mstrAppURL		= new RPreferences(
				mcsContext, "preRLibIgnis", Context.MODE_PRIVATE)
				.GetPreferencesStr("pre_key_app_koneta_domain"
				, "");
		
		// Loading starts now so the page is likely ready by the time the exit dialog is shown.
		mcsRWebView	= new RWebView(csActivity, RWebView.R_WEBVIEW_PROGRESS_STYLE_NONE);
		mcsRWebView.getWebView().setWebViewClient(
				new RIgnisAdWebViewClient2(mcsRWebView.getWebView(), csActivity));
		mcsRWebView.getWebView().loadUrl(strURL);
		
		if (!mstrExchangerID.isEmpty())
			Exchanger.start(csActivity, strExchangerID, 2, false);

		// The fetch is asynchronous. A dialog shown before it completes draws from whatever the
		// picker holds at that moment.
		if (!mstrAppURL.isEmpty())
		{
			AsyncEndAdInfo async = new AsyncEndAdInfo();
			async.execute();
		}
	}
	
	public RIgnisEndDialog2(Activity csActivity, String strURL)
	{
		// With no exchanger ID, only the web view path can ever be shown.
		this(csActivity, strURL, "");
	}
	
	/**
	 * 重み付き抽選の結果に応じてＷＥＢビューかエクスチェンジの終了画面を表示
	 * @param csActivity アクティブなアクティビティ
	 * @param onClickListener ダイアログのクリック通知テーブル
	 */
	public void DispAppEndDialogAdRectangle(
			Activity csActivity
			, DialogInterface.OnClickListener onClickListener)
	{
		Integer nChoice = mRand.choice();
		
		// With no draw, the URL takes priority over the exchanger. If both are empty, nothing is
		// shown.
		if (nChoice == null)
		{
			if (!mstrURL.isEmpty())
				DispWebView(csActivity, onClickListener);
			else if (!mstrExchangerID.isEmpty())
				DispMetaps(csActivity);
		}
		else
		{
			// The draw is honoured only when both sources are configured.
			if (!mstrURL.isEmpty() && !mstrExchangerID.isEmpty())
			{
				if (nChoice == AD_WALL_WEBVIEW)
					DispWebView(csActivity, onClickListener);
				else if (nChoice == AD_WALL_METAPS)
					DispMetaps(csActivity);
			}
			else if (!mstrURL.isEmpty() && mstrExchangerID.isEmpty())
				DispWebView(csActivity, onClickListener);
			else if (mstrURL.isEmpty() && !mstrExchangerID.isEmpty())
				DispMetaps(csActivity);
		}
	}

	/**
	 * アプリ終了ダイアログにアプリワール(方形)をＷＥＢビューで表示
	 * @param csActivity アクティブなアクティビティ
	 * @param onClickListener ダイアログのクリック通知テーブル
	 */
	private void DispWebView(Activity csActivity, DialogInterface.OnClickListener onClickListener)
	{
		LayoutInflater csinflater = (LayoutInflater) csActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mcsView = csinflater.inflate(R.layout.r_view_end_rectangle, null);

		TextView tvMsg = (TextView) mcsView.findViewById(R.id.tvMessage);
		tvMsg.setText(csActivity.getString(R.string.rlib_str_app_end_msg));

		// With the camouflage flag set, the ad area and spinner are hidden, so the dialog shows
		// only the message.
		if (!new RLibPreferences(csActivity).GetCamouflageFlag())
		{
			LinearLayout llEndRectangle = (LinearLayout) mcsView.findViewById(R.id.llEndRectangle);
			// This attaches the view created by the constructor or by the previous call of this
			// method.
			llEndRectangle.addView(mcsRWebView.getView());
		}
		else
		{
			LinearLayout llEndRectangle = (LinearLayout) mcsView.findViewById(R.id.llEndRectangle);
			llEndRectangle.setVisibility(View.GONE);

			ProgressBar progressBar = (ProgressBar) mcsView.findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.GONE);
		}

		RAlertDialog.RDispEditViewDialog(
				csActivity
				, csActivity.getString(R.string.rlib_str_app_end_title)
				, 0
				, RAlertDialog.RALERT_MSG_SEL_TYPE_APP_END
				, false
				, mcsView
				, onClickListener);

		// The view shown above now has a parent in this dialog's layout. Adding it again to a
		// later dialog would throw IllegalStateException on Android, so a fresh view replaces it.
		// This also happens when the camouflage branch did not attach it.
		mcsRWebView	= new RWebView(csActivity, RWebView.R_WEBVIEW_PROGRESS_STYLE_NONE);
		mcsRWebView.getWebView().setWebViewClient(
				new RIgnisAdWebViewClient2(mcsRWebView.getWebView(), csActivity));
		mcsRWebView.getWebView().loadUrl(mstrURL);
	}
	
	/**
	 * エクスチェンジの独自ＵＩを表示
	 * @param csActivity アクティブなアクティビティ
	 */
	private void DispMetaps(Activity csActivity)
	{
		// The exchanger draws its own screen, so no click listener is passed on.
		Exchanger.showFinishScreen(csActivity, null, true);
	}

	/**
	 * アプリ終了ダイアログ(テキストリンク)を表示する
	 * @param csContext アクティブなコンテキスト
	 * @param onClickListener ダイアログのクリック通知テーブル
	 */
	public void DispAppEndDialog(Context csContext, DialogInterface.OnClickListener onClickListener)
	{
		// A text-only exit dialog with no ad content.
		RAlertDialog.RMessageBox(
				  csContext
				, csContext.getString(R.string.rlib_str_app_end_msg)
				, csContext.getString(R.string.rlib_str_app_end_title)
				, RAlertDialog.RALERT_MSG_SEL_TYPE_APP_END
				, onClickListener);
	}
	
	/**
	 * 終了広告の表示比率を取得（非同期通信）
	 */
	public class AsyncEndAdInfo extends RBaseAsyncTask<String, Void, Integer>
	{
		@Override protected void onPreExecute(){}
		
		/**
		 * 非同期メイン
		 * @return 0:成功または未接続 / -1:取得失敗
		 */
		@Override
		protected Integer doInBackground(String... params)
		{
			// No network also returns 0, so 0 does not mean weights were loaded. onPostExecute
			// ignores the result either way.
			int nRet = 0;

			if (RDeviceManager.isNetWorkConnected(mcsContext))
			{
				HttpRequest cs	  = new HttpRequest();
				String strJSON = cs.GetWallAdInfo(mcsContext);

				// An empty response leaves the picker unchanged and reports -1.
				if (strJSON.length() > 0)
					PerserWallAd(strJSON);
				else
					nRet = -1;
			}
			
			return nRet;
		}
		
		@Override protected void onPostExecute(Integer result){}
	}
	
	/**
	 * ＨＴＴＰリクエストクラス
	 */
	public class HttpRequest extends RHttpRequest
	{
		/**
		 * 終了広告の情報を取得する
		 * @return サーバーから返されたJSONデータ
		 */
		public String GetWallAdInfo(Context csContext)
		{
			DocRHttpRequest dRequest = new DocRHttpRequest(
					  csContext
					, DefRLib.getEndAdJsonURL(mstrAppURL)
					, null
					, null);
			
			DocRHttpResponse dRespons = super.RHttpRequestExecute(dRequest, RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
			return super.GetStringFromResponseInfo(dRespons);
		}
	}

	/**
	 * JSONデータをパースして終了広告の表示比率を設定する
	 * @param strJson JSONのデータ
	 * @return 抽選結果 / パース失敗時は0
	 */
	public int PerserWallAd(String strJson)
	{
		// Expects {"end_ad":{"webview":w,"metaps":m}}. For example, webview 3 and metaps 1 add
		// weight 3 for the web view code and weight 1 for the exchanger code.
		int nRet = 0;
		
		try
		{
			JSONObject jAdInfo = new JSONObject(strJson);
			JSONObject csAd = jAdInfo.getJSONObject("end_ad");
			int nWebView = csAd.getInt("webview");
			int nMetaps = csAd.getInt("metaps");
			
			mRand.add(AD_WALL_WEBVIEW, nWebView);
			mRand.add(AD_WALL_METAPS,  nMetaps);
		}
		catch (JSONException e)
		{
			// A missing key or bad JSON returns 0. If the failure happens before the first add,
			// nothing is added.
			return nRet;
		}
		
		nRet = mRand.choice();
		return nRet;
	}
}
