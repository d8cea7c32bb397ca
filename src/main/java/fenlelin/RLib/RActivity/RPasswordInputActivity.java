/*
 * Runs a four-digit PIN screen that either checks a typed code against the one stored in
 * RLibPreferences or, in setup and change modes, takes a new code twice and saves it. Digit taps
 * go from onClick to AddPasswordInput, which lights one slot per digit through
 * ChangePasswordInputImage and starts AsyncPasswordCheck once four digits are held. That task
 * reads and writes the shared lists maryInputPassword and maryPassword and the flag mbReInput. Its
 * onPostExecute either finishes with PASSWORD_SUCCESS or asks for a second entry. Back, whether
 * the key or the ivback image, goes through PasswordInputFinishProcess, whose effect depends on
 * the mode.
 */
package fenlelin.RLib.RActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import fenlelin.RLib.R;
import fenlelin.RLib.RBase.RBaseFragmentActivity;
import fenlelin.RLib.RUtils.RLibPreferences;

/**
 * PASSWORD_NO_INPUT_BACK also serves as the "no digit set" marker in maryPassword and in the
 * stored slots. PASSWORD_MAX_SIZE sets the length of both lists, the four ivPass slots and every
 * copy, compare and save loop.
 */
public class RPasswordInputActivity extends RBaseFragmentActivity implements
		View.OnClickListener {
	/** 未入力／起動失敗 */
	public static final int PASSWORD_NO_INPUT_BACK = -1;
	/** 処理結果（成功） */
	public static final int PASSWORD_SUCCESS = -1;
	/** パスワード確認時 */
	public static final int PASSWORD_MODE_CHCEK = 0;
	/** 「PASSWORD設定」部より遷移時 */
	public static final int PASSWORD_MODE_SINKI = 1;
	/** パスワード変更時 */
	public static final int PASSWORD_MODE_CHANGE = 2;
	/** パスワード桁数 */
	public static final int PASSWORD_MAX_SIZE = 4;
	/** 設定モードの項目 */
	public static final String EXTRA_KEY_INIT_SETTING_FLAG = "extra_key_init_setting_flag";

	/** 入力されたパスワード */
	private ArrayList<Integer> maryInputPassword = null;
	/** パスワード情報 */
	private ArrayList<Integer> maryPassword = null;
	/** パスワード再入力 */
	private boolean mbReInput = false;
	/** 設定値参照用 */
	private RLibPreferences mcsRLibPre = null;
	/** 設定モードの変数 */
	private int mnMode = PASSWORD_MODE_CHCEK;

	/**
	 * PasswordActivityを起動する
	 *
	 * @param csActivity
	 *            ・・・1つ前のActivity情報
	 * @param nMode
	 *            PASSWORD_MODE_*
	 * @param nRequestCode
	 *            遷移先Activityの戻り値設定
	 * @return 0 ： 成功（パスワード設定がOFFの場合は起動しない） -1 ： 起動失敗
	 */
	public static int ExecIntentRPasswordInputActivityForResult(
			Activity csActivity, int nMode, int nRequestCode) {
		// Stays 0 when the password setting is off, so the caller gets 0 while no screen opens; it
		// becomes -1 only when the launch throws ActivityNotFoundException.
		int nRt = 0;

		RLibPreferences csRLibPre = new RLibPreferences(csActivity);

		//	パスワード設定がONの場合のみ
		if (csRLibPre.GetPasswordInputSettingFlag()) {
			try {
				//	アクティビティクラス起動
				Intent csIntent = new Intent(android.content.Intent.ACTION_VIEW);
						// The mode travels in EXTRA_KEY_INIT_SETTING_FLAG and is read back in
						// onCreate, where a missing extra means PASSWORD_MODE_CHCEK.
						csIntent.putExtra( EXTRA_KEY_INIT_SETTING_FLAG, nMode );
						// The target is named by a package and class string, so moving or renaming
						// this class needs this string changed too.
						csIntent.setClassName(csActivity.getPackageName(),
								"fenlelin.RLib.RActivity.RPasswordInputActivity");
				csActivity.startActivityForResult(csIntent, nRequestCode);
			} catch (ActivityNotFoundException ex) {
				nRt = PASSWORD_NO_INPUT_BACK;
			}
		}

		return nRt;
	}

	/**
	 * パスワード満タン処理。パスワードのチェックを行う
	 */
	public class AsyncPasswordCheck extends AsyncTask<String, Integer, Integer> {

		/**
		 * These codes pass from doInBackground to onPostExecute and choose the next screen state.
		 */
		private static final int DISP_MODE_FINISH		= 0;
		private static final int DISP_MODE_REINPUT		= 1;
		private static final int DISP_MODE_MISS			= 2;

		/**
		 * The Context argument is not kept; as an inner class the task works directly on the
		 * enclosing activity's fields.
		 */
		public AsyncPasswordCheck( Context csContext ) {
		}

		/**
		 * 事前処理
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * バックグランド処理
		 *
		 * @return DISP_MODE_FINISH ： 完了 DISP_MODE_REINPUT ： 再入力 DISP_MODE_MISS ： 入力ミス
		 */
		@Override
		protected Integer doInBackground(String... strpamas) {

			// Takes one of two paths. If the first slot of maryPassword still holds the no-digit
			// value, this is the first entry of a new code; otherwise the typed digits are
			// compared with maryPassword.
			int nRet	= -1;

			//		パスワード初回入力時（マスター）
			if (maryPassword.get(0) == PASSWORD_NO_INPUT_BACK) {
				nRet	= DISP_MODE_REINPUT;
				int nPassLoop;
				for (nPassLoop = 0; nPassLoop < PASSWORD_MAX_SIZE; nPassLoop++) {
					// Copies the first entry into maryPassword so the second entry is compared
					// against it; typing 1,2,3,4 makes maryPassword [1,2,3,4].
					maryPassword.set(nPassLoop, maryInputPassword.get(nPassLoop));
				}
				// Emptied so the slots redraw blank and the next four taps form the confirming
				// entry.
				maryInputPassword.clear();

				// Marks the next match as the confirmation of a new code, which then gets saved.
				mbReInput = true;
			}
			//		パスワード照合
			else {
				boolean bChek = true;
				int nPassLoop;
				// All PASSWORD_MAX_SIZE positions must agree; a single differing digit gives
				// DISP_MODE_MISS.
				for (nPassLoop = 0; nPassLoop < PASSWORD_MAX_SIZE; nPassLoop++) {
					if (maryInputPassword.get(nPassLoop) != maryPassword.get(nPassLoop))
						bChek = false;
				}
				if (bChek) {
					nRet = DISP_MODE_FINISH;

					// Only a confirmed new code is written to RLibPreferences; checking against
					// the stored code saves nothing.
					if (mbReInput) {
						for (nPassLoop = 0; nPassLoop < PASSWORD_MAX_SIZE; nPassLoop++)
							mcsRLibPre.SetPasswordNo(nPassLoop, maryInputPassword.get(nPassLoop));
					}
				}else {
					nRet = DISP_MODE_MISS;
				}
			}



			return nRet;
		}

		/**
		 * 事後処理
		 */
		@Override
		protected void onPostExecute(Integer nResult ) {
			// Runs on the UI thread, so it can set the result, finish the activity or redraw the
			// slots.
			super.onPostExecute(nResult);

			//		入力完了
			if( nResult == DISP_MODE_FINISH ){
				setResult(PASSWORD_SUCCESS);
				finish();
			}
			//		パスワード再入力
			else if( nResult == DISP_MODE_REINPUT ){ //再入力表示
				// maryInputPassword was emptied in doInBackground, so this blanks all four slots
				// for the second entry.
				ChangePasswordInputImage();
			}
			//		入力ミス
			else if( nResult == DISP_MODE_MISS ){ // パスワード入力ミス表示

			}

		}
	}

	/**
	 * パスワード設定状態の初期化
	 *
	 * @param csContext
	 */
	private void InitPassword(Context csContext) {
		// Sets every stored digit to PASSWORD_NO_INPUT_BACK, the same value maryPassword uses for
		// "no code yet".
		RLibPreferences csRLibPre = new RLibPreferences(csContext);
		for (int nPassLoop = 0; nPassLoop < PASSWORD_MAX_SIZE; nPassLoop++)
			csRLibPre.SetPasswordNo(nPassLoop, PASSWORD_NO_INPUT_BACK);
	}

	/**
	 * create
	 */
	public void onCreate(Bundle cssBundle) {
		super.onCreate(cssBundle);

		setContentView(R.layout.r_activity_password);
		maryInputPassword = new ArrayList<Integer>();
		maryPassword = new ArrayList<Integer>();
		mcsRLibPre = new RLibPreferences(mcsActivity);

		//		設定モードによる遷移
		mnMode = getIntent().getIntExtra(EXTRA_KEY_INIT_SETTING_FLAG,
				PASSWORD_MODE_CHCEK);
		// Only setup mode makes ivback visible here; other modes leave it as the layout defines
		// it.
		if (mnMode == PASSWORD_MODE_SINKI)
			((ImageView) findViewById(R.id.ivback)).setVisibility(ImageView.VISIBLE);

		//		パスワード設定がONの場合のみ
		if (mcsRLibPre.GetPasswordInputSettingFlag()) {

			//			パスワード設定(通常時はパスワード情報を取得)
			int nPassLoop;
			for (nPassLoop = 0; nPassLoop < PASSWORD_MAX_SIZE; nPassLoop++) {
				// Check mode loads the stored digits to compare against. Any other mode fills the
				// list with PASSWORD_NO_INPUT_BACK, so the first four digits are taken as the new
				// code.
				if (mnMode == PASSWORD_MODE_CHCEK)
					maryPassword.add(mcsRLibPre.GetPasswordNo(nPassLoop));
				else
					maryPassword.add(PASSWORD_NO_INPUT_BACK);
			}

			((ImageView) findViewById(R.id.ivnum0)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum1)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum2)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum3)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum4)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum5)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum6)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum7)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum8)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivnum9)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivback)).setOnClickListener(this);
			((ImageView) findViewById(R.id.ivdel)).setOnClickListener(this);
		}
		//		パスワード設定がOFFの場合
		else {
			// With the password setting off, the screen closes at once and reports success.
			setResult(PASSWORD_SUCCESS);
			finish();
		}

	}

	/**
	 * パスワード 入力処理
	 *
	 * @param nInputNum
	 *            ・・・入力されたキー情報(0 － 9)
	 */
	private void AddPasswordInput(int nInputNum) {
		// A digit beyond the fourth is not added, but the slots are still redrawn.
		if (maryInputPassword.size() < PASSWORD_MAX_SIZE)
			maryInputPassword.add(nInputNum);
		ChangePasswordInputImage();

		//		パスワードマックス
		if (maryInputPassword.size() == PASSWORD_MAX_SIZE) {
			// The check starts once four digits are held and runs its comparison or copy in
			// doInBackground.
			AsyncPasswordCheck csAsync = new AsyncPasswordCheck(this);
			csAsync.execute();
		}
	}

	/**
	 * パスワード 入力された項目の１つを削除する
	 */
	public void DelPassword() {

		// Does nothing when no digit is typed; otherwise it drops the last digit, so [5,7,2]
		// becomes [5,7] and two slots stay lit.
		if (maryInputPassword != null && maryInputPassword.size() > 0) {
			int nSize = maryInputPassword.size();
			maryInputPassword.remove(nSize - 1);
			ChangePasswordInputImage();
		}

	}

	/**
	 * 入力桁数に合わせてパスワード入力画像を変更する
	 */
	private void ChangePasswordInputImage() {

		// Lights as many ivPass slots as digits typed, using r_pass_btn_blank_on, and blanks the
		// rest; any other size falls to default and changes nothing.
		switch (maryInputPassword.size()) {
		case 0:
			((ImageView) findViewById(R.id.ivPass1))
					.setImageResource(R.drawable.r_pass_btn_blank);
			((ImageView) findViewById(R.id.ivPass2))
					.setImageResource(R.drawable.r_pass_btn_blank);
			((ImageView) findViewById(R.id.ivPass3))
					.setImageResource(R.drawable.r_pass_btn_blank);
			((ImageView) findViewById(R.id.ivPass4))
					.setImageResource(R.drawable.r_pass_btn_blank);
			break;
		case 1:
			((ImageView) findViewById(R.id.ivPass1))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass2))
					.setImageResource(R.drawable.r_pass_btn_blank);
			((ImageView) findViewById(R.id.ivPass3))
					.setImageResource(R.drawable.r_pass_btn_blank);
			((ImageView) findViewById(R.id.ivPass4))
					.setImageResource(R.drawable.r_pass_btn_blank);
			break;
		case 2:
			((ImageView) findViewById(R.id.ivPass1))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass2))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass3))
					.setImageResource(R.drawable.r_pass_btn_blank);
			((ImageView) findViewById(R.id.ivPass4))
					.setImageResource(R.drawable.r_pass_btn_blank);
			break;
		case 3:
			((ImageView) findViewById(R.id.ivPass1))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass2))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass3))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass4))
					.setImageResource(R.drawable.r_pass_btn_blank);
			break;
		case 4:
			((ImageView) findViewById(R.id.ivPass1))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass2))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass3))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			((ImageView) findViewById(R.id.ivPass4))
					.setImageResource(R.drawable.r_pass_btn_blank_on);
			break;
		default:
			break;

		}
	}
	/**
	 * このActivityの処理を止める
	 */
	private void PasswordInputFinishProcess(){
		//		パスワード設定解除画面
		if (mnMode == PASSWORD_MODE_SINKI) {
			// Leaving setup turns the password setting off and resets the stored digits before
			// closing.
			mcsRLibPre.SetPasswordInputSettingFlag(false);
			InitPassword(getApplicationContext());
			finish();
		}
		//		パスワード変更時
		else if (mnMode == PASSWORD_MODE_CHANGE)
			finish();
		//		パスワードチェック時はホーム画面へ
		else {
			// In check mode, back opens the home screen and this activity is not finished.
			Intent csIntent = new Intent(Intent.ACTION_MAIN);
			csIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(csIntent);
		}
	}
	/**
	 * OnClick
	 */
	public void onClick(View v) {
		// Each digit image passes its digit to AddPasswordInput; ivdel removes one digit and
		// ivback acts like the back key.
		if (v.getId() == R.id.ivnum0) {
			AddPasswordInput(0);
		} else if (v.getId() == R.id.ivnum1) {
			AddPasswordInput(1);
		} else if (v.getId() == R.id.ivnum2) {
			AddPasswordInput(2);
		} else if (v.getId() == R.id.ivnum3) {
			AddPasswordInput(3);
		} else if (v.getId() == R.id.ivnum4) {
			AddPasswordInput(4);
		} else if (v.getId() == R.id.ivnum5) {
			AddPasswordInput(5);
		} else if (v.getId() == R.id.ivnum6) {
			AddPasswordInput(6);
		} else if (v.getId() == R.id.ivnum7) {
			AddPasswordInput(7);
		} else if (v.getId() == R.id.ivnum8) {
			AddPasswordInput(8);
		} else if (v.getId() == R.id.ivnum9) {
			AddPasswordInput(9);
		} else if (v.getId() == R.id.ivdel) {
			DelPassword();
		} else if (v.getId() == R.id.ivback) {
			PasswordInputFinishProcess();
		}
	}

	/**
	 * 端末にあるKEYイベントの処理。バックキーでは終了処理を行う
	 *
	 * @param nKeyCode
	 *            ・・・キー情報
	 * @param csEvent
	 * @return バックキー時は false、それ以外は親クラスの処理結果
	 */
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent csEvent) {
		boolean clbRet	= false;
		// Back goes to PasswordInputFinishProcess without calling super, so the method returns
		// false; other keys get the parent's result.
		if ((nKeyCode == KeyEvent.KEYCODE_BACK)) {
			PasswordInputFinishProcess();
		}
		else {
			clbRet	= super.onKeyDown(nKeyCode, csEvent);
		}
		return clbRet;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
