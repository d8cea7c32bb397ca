/*
 * Hosts the agreement flow of the app-introduction SDK and then closes. onCreate shows a
 * version-up notice. Confirming it asks the static AgreementDialogHelper to show its dialog, which
 * the system builds through onCreateDialog, where a dismiss listener can finish the activity.
 * Static helpers let other activities check whether the SDK client is initialized and launch this
 * activity by its class name.
 */
package fenlelin.RLib.RAd;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import jp.co.galvetia.appc.sdk.android.AgreementDialogHelper;
import jp.co.galvetia.appc.sdk.android.AppClient;
import jp.co.galvetia.appc.sdk.android.LinearFloatView;

import fenlelin.RLib.R;
import fenlelin.RLib.RAlertDialog;

//------------------------------------------
//広告を表示するActivity
//サンプル(AndroidManifest)
//<activity android:name="[packageName].RAd.RAdNetworkView"/>
//------------------------------------------
public class RAdNetworkView extends Activity{
	/**
	 * One past the highest ADNETWORK_KIND value, so it equals the number of kinds defined here (0
	 * to 3).
	 */
	public static final int ADNETWORK_END = 4;
	public static final int ADNETWORK_KIND_ADSTIR = 0;
	public static final int ADNETWORK_KIND_APPC_A = 1;
	public static final int ADNETWORK_KIND_APPC_B = 2;
	public static final int ADNETWORK_KIND_APPC_C = 3;
	
	/**
	 * Static, so it outlives each instance of this activity: the first agreement dialog created in
	 * the process only sets it, and each one created after that gets the listener that finishes
	 * the activity.
	 */
	private static boolean m_bDIspAgreementDialog = false;
	/**
	 * Static and replaced on each onCreate; onCreateDialog and the OK handler read it, so it must
	 * be set before either of them runs.
	 */
	private static AgreementDialogHelper agHelper = null;

	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() 
	{
		//-----------------------------------------
		//アプリ紹介機能の同意確認ダイアログをキャンセル orダイアログを閉じたときの処理
		//-----------------------------------------
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			RAdNetworkView.this.finish();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids that the helper does not own fall through, and the method returns null for them.
		if(agHelper.isAgreementDialogID(id)){
			dialog = agHelper.alterOnCreateDialog(id);
			if(m_bDIspAgreementDialog)
				dialog.setOnDismissListener(onDismissListener);
			else
				m_bDIspAgreementDialog = true;
		}
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//タイトル文字列
		setTitle("アプリ紹介機能");

		agHelper = new AgreementDialogHelper(this);

		//アプリ紹介機能のバージョンアップ時の処理
		String strAppcMeesage = "アプリ紹介機能を追加しました。\nアプリ紹介機能は、カイト株式会社からご提供頂いている機能となりますので、規約への同意が必要です。\n確認を押すと規約が表示されます。";
		// The notice uses the OK-only type; the NEGATIVE branch below finishes the activity if
		// that button is reported, and any other button is ignored.
		RAlertDialog.RMessageBox(this, strAppcMeesage,"バージョンアップ情報", RAlertDialog.RALERT_MSG_SEL_TYPE_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: 
					agHelper.showDialog();
					break;
				case DialogInterface.BUTTON_NEGATIVE: 
					//キャンセルが押されたときの処理
					RAdNetworkView.this.finish();
					break;
				default:
					break;
				}
			}
		});
	}

	//------------------------------------------
	//アプリ紹介機能の初回起動フラグ
	//------------------------------------------
	public static boolean IsAppcFirstKidouFlag(Activity csActivity){
		// Returns true until the SDK client reports that it is initialized, so a caller can show
		// the agreement only on first use.
		boolean bRt = true;
		AppClient ac = new AppClient(csActivity);
		if(ac.isInitialized()){
			bRt = false;
		}
		return bRt;
	}

	//------------------------------------------
	//アプリ紹介機能の同意画面を表示
	//------------------------------------------
	public static void DispAppcAgreementDialog(Activity csActivity){
		Intent csIntent = new Intent(Intent.ACTION_VIEW);
		// Explicit component: the app's own package plus the package read from the
		// rlib_package_name string resource. For example, a resource value of x.y targets
		// x.y.RAd.RAdNetworkView. That class must be declared in the manifest, or startActivity
		// throws ActivityNotFoundException.
		csIntent.setClassName(csActivity.getPackageName(), csActivity.getString(R.string.rlib_package_name)+".RAd.RAdNetworkView");
		csActivity.startActivity(csIntent);
	}

	//------------------------------------------
	//アプリ紹介機能表示
	//------------------------------------------
	private static void DispAppcA(Activity csActivity,LinearLayout llAdView){
		// Adds an SDK float view built with the arguments "A" and "pink" to the caller's layout;
		// DispAppcB differs only in passing "B".
		LinearFloatView llAppc = new LinearFloatView(csActivity, "A", "pink");
		llAdView.addView(llAppc);
	}

	//------------------------------------------
	//アプリ紹介機能表示
	//------------------------------------------
	private static void DispAppcB(Activity csActivity,LinearLayout llAdView){
		LinearFloatView llAppc = new LinearFloatView(csActivity, "B", "pink");
		llAdView.addView(llAppc);
	}
}
