/*
 * Reports the office flag the app set as the check result. StartCamouflageCheck saves the flag
 * through RLibPreferences and posts the callback to the main thread, and StopCamouflageCheck drops
 * a callback that is still pending. SetOfficeFlag must come before the start call, because the
 * value is read there.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import fenlelin.RLib.RUtils.RLibPreferences;

/**
 * ゴミチェック（カモフラージュ）
 * 結果はアプリが設定した事務所フラグで、広告はフラグが立っている間表示しません
 */
public class RIgnisCamouflage
{
	private Activity mcsActivity = null;
	private boolean mbOfficeFlag = false;
	private CamouflageCheckCallBack mcsCallBack = null;

	/**
	 * チェック完了時のコールバック
	 */
	public interface CamouflageCheckCallBack
	{
		void CamouflageCheckFinish(boolean bCamouflage);
	}

	public RIgnisCamouflage(Activity csActivity)
	{
		mcsActivity = csActivity;
	}

	/**
	 * 事務所フラグを設定する
	 */
	public void SetOfficeFlag(boolean bOfficeFlag)
	{
		mbOfficeFlag = bOfficeFlag;
	}

	/**
	 * チェック開始（結果を保存してコールバックに渡す）
	 */
	public void StartCamouflageCheck(CamouflageCheckCallBack csCallBack)
	{
		mcsCallBack = csCallBack;
		final boolean bCamouflage = mbOfficeFlag;
		new RLibPreferences(mcsActivity).SetCamouflageFlag(bCamouflage);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// A stop call that runs before this post cancels the notice; clearing the field
				// afterwards makes each callback fire at most once.
				if (mcsCallBack != null)
				{
					mcsCallBack.CamouflageCheckFinish(bCamouflage);
					mcsCallBack = null;
				}
			}
		});
	}

	/**
	 * チェック停止（未通知のコールバックは破棄）
	 */
	public void StopCamouflageCheck()
	{
		mcsCallBack = null;
	}
}
