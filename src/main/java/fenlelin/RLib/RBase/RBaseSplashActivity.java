/*
 * Abstract splash screen whose onCreate shows the subclass's image, optionally starts an
 * RIgnisCamouflage check, and starts a timer that moves on to the next screen. The timer first
 * fires after 1800 ms and then every 500 ms. The first tick sets mnStatus to 1 and stops the
 * check, and every tick calls StartNextActivity. onDestroy cancels the timer and stops any check
 * still running.
 */
package fenlelin.RLib.RBase;

import android.Manifest;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import fenlelin.RLib.R;
import fenlelin.RLib.RIgnis.RIgnisCamouflage;
import fenlelin.RLib.RUtils.RAppManager;

//########### ベースStartActivity #########################################
public abstract class RBaseSplashActivity extends RBaseFragmentActivity2
{
	private Timer m_csTimer	= null;
	private RIgnisCamouflage						mcsCamouflage = null;
	/**
	 * Goes from 0 to 1 on the first timer tick, on the Timer's own thread; nothing here sets it
	 * back.
	 */
	private int mnStatus = 0;			// 0 :動作中　1 : 終了

	// 現在のステータスを取得する
	public int GetBaseProcessStatus()
	{
		return mnStatus;
	}
	// タイマーを停止する
	public void StopTimer()
	{
		if (m_csTimer!=null)
		{
			m_csTimer.cancel();
			m_csTimer = null;
		}
	}
	// タイマーを起動する
	public void StartTimer()
	{
    	// A non-daemon Timer, whose thread keeps calling the task until cancel is called by
    	// StopTimer or onDestroy.
    	m_csTimer = new Timer(false);
		m_csTimer.schedule(new TimerTask() 
		{
		    @Override
		    public void run() 
		    {
		    	if (mnStatus!=1)
		    	{
		    		mnStatus = 1;
		    		// ゴミチェック処理を停止する(破棄と同時でも落ちないよう一度だけ読む)
		    		RIgnisCamouflage csCamouflage = mcsCamouflage;
		    		if (csCamouflage!=null) 
	    				csCamouflage.StopCamouflageCheck();
		    	}
		    	
		    	// 次の画面へ
		    	StartNextActivity();
		    }
		}, 1800, 500);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// 親の処理を行う
		super.onCreate(savedInstanceState);
		// 画面レイアウトの設定(固定)
		setContentView(R.layout.r_activity_splash);
		// スプラッシュの画像設定
		((ImageView)findViewById(R.id.ivSplash)).setImageResource(GetSplashImageResorceID());
    	
        // デバッグビルドで権限がないとトーストを出す
        if(RAppManager.IsDebuggable(getApplicationContext())
        	&& IsCamouflageCheckFlag()
        	&& !RAppManager.CheckPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION))
        {
        	// Shown only in debuggable builds, when the check is enabled and fine location
        	// permission is missing.
        	Toast.makeText(getApplicationContext(), "位置情報取得の権限がありません", Toast.LENGTH_SHORT).show();
        }
		// ゴミチェック有効化チェック
		if (IsCamouflageCheckFlag())
		{
	        // 現在地を取得するインスタンス作成
	    	mcsCamouflage = new RIgnisCamouflage(this);
			// 事務所フラグを設定する
			if (IsOfficeGpsFlag()==true) mcsCamouflage.SetOfficeFlag(true);
			// コンテンツがゴミかチェックする
			mcsCamouflage.StartCamouflageCheck(new RIgnisCamouflage.CamouflageCheckCallBack()
			{
				@Override
				public void CamouflageCheckFinish(boolean bCamouflage) 
				{
				}
		    });
		}    

		// タイマーを起動する
		StartTimer();				
	}
    @Override 
	public void onDestroy() 
	{
		super.onDestroy();
        if (m_csTimer!=null)
        {
        	m_csTimer.cancel();
        	m_csTimer = null;
        }
		// ゴミチェックが残っている場合は停止する
		if (mcsCamouflage!=null)
		{
			mcsCamouflage.StopCamouflageCheck();
			mcsCamouflage = null;
		}
    }	

    // 表示するスプラッシュリソースIDを取得します（ImageView(ivSplash)に設定されます）
	public abstract int  GetSplashImageResorceID();
	// ゴミチェックを行う行わないのフラグを取得します
	public abstract boolean  IsCamouflageCheckFlag();
	// 事務所に在籍しているかの判断フラグを取得します
	public abstract boolean  IsOfficeGpsFlag();
	// 次の画面へ進むメソッドの定義
	public abstract void StartNextActivity();
}
