/*
 * Raises an alarm, with an optional looping sound and a repeating vibration, after waking the CPU
 * and lifting the keyguard through RDeviceManager. CallAlarm first stops any alarm still running
 * and then stores the player, vibrator and timer in fields that StopAlarm later clears. The alarm
 * ends on request or when the five-minute timer fires.
 */
package fenlelin.RLib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RAlarm {
	private Vibrator m_csVib = null;			//Vibrator
	private Context m_csContext = null;
	/**
	 * Values are milliseconds, read as wait then vibrate in turn: 1 s off, 2 s on, repeated.
	 */
	private long[] aryVibPattern = 
		new long[]{1000, 2000, 1000, 2000, 1000 ,2000};    //振動のパターン
	private MediaPlayer m_mpSound = null;
	private Timer m_csTimer = null;
	
	//コンストラクタ
	public RAlarm(Context csContext){
		m_csContext = csContext;		
	}
	
	//アラーム実行
	public int CallAlarm(MediaPlayer mpSound, boolean bSound, boolean bVib, boolean nRepeateFlag){
		final int nRt = 0;
		
		//アラーム実行中はアラームを止める
		if(m_mpSound != null || m_csVib != null || m_csTimer != null){
			StopAlarm();
		}
		
		//インスタンスキャッシュ
		m_mpSound = mpSound;
		
		//ウェイクロックの実行
		RDeviceManager.WakeUpCpuWakeLock(m_csContext);
		
		//キーガードの解除
		RDeviceManager.DisableKeyGuard(m_csContext);
		
		//サウンド再生スタート
		if(bSound == true && m_mpSound != null){
			//繰り返し設定
			m_mpSound.setLooping(nRepeateFlag);
			//スタート
			m_mpSound.start();
		}
		
		//バイブレーション
		if(bVib == true){
			//Vibratorの作成と開始			
			m_csVib = (Vibrator)m_csContext.getSystemService(Context.VIBRATOR_SERVICE);
			if(m_csVib != null){
				// Repeat index 0 loops the whole pattern until cancel is called.
				m_csVib.vibrate(aryVibPattern, 0);
			}
		}
		
		//アラームは5分で鳴り止ませる
		m_csTimer = new Timer(false);
		// The delay is 300 s, or 300000 ms.
		m_csTimer.schedule(	  new TimerTask(){
								  public void run(){
									  //アラームの停止
									  StopAlarm();
									  
									  //タイマー停止
									  if(m_csTimer != null){
										  m_csTimer.cancel();
									  }
								  }
		  					},TimeUnit.SECONDS.toMillis(300));		
		
		return nRt;
	}
	
	//アラームのキャンセル
	public synchronized int StopAlarm(){
		final int nRt = 0;
		
		//停止
		if(m_csTimer != null){
			m_csTimer.cancel();
			m_csTimer = null;
		}
		if(m_mpSound != null){
			m_mpSound.stop();
			// The player is released, so each CallAlarm needs a fresh MediaPlayer.
			m_mpSound.release();
			m_mpSound = null;
		}
		if(m_csVib != null){
			m_csVib.cancel();
			m_csVib = null;
		}
		
		//ロック解除
		ReleaseCpuLock();
		RDeviceManager.ReEnableKeyGuard(m_csContext);
		
		return nRt;
	}
	
	//CPUロック解除
	private void ReleaseCpuLock(){
		RDeviceManager.ReleaseCpuLock();
	}
	
	
}
