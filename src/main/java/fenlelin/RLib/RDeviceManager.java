/*
 * Static helpers that read device state (network connectivity, screen width, whether a package is
 * installed), keep a per-install UUID in preferences, scale bitmaps and hold a partial CPU wake
 * lock or a keyguard lock. The two locks live in static fields shared by every caller and are
 * created lazily on first use. WakeUpCpuWakeLock pairs with ReleaseCpuLock, and DisableKeyGuard
 * pairs with ReEnableKeyGuard.
 */
package fenlelin.RLib;

import java.io.IOException;
import java.util.UUID;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import fenlelin.RLib.RUtils.RPreferences;

/**
 * 端末情報・端末制御
 */
public class RDeviceManager
{
	/**
	 * Created on the first WakeUpCpuWakeLock call and never set back to null, so ReleaseCpuLock
	 * releases it and later calls acquire the same object again.
	 */
	private static PowerManager.WakeLock		mcsWakeLock		= null;		// CPUウェイクロック
	/**
	 * Non-null only while a disable made through DisableKeyGuard is in effect; ReEnableKeyGuard
	 * resets it to null.
	 */
	private static KeyguardManager.KeyguardLock	mcsKeyguardLock	= null;		// キーガードロック

	/**
	 * ネットワークに接続しているか
	 */
	public static boolean isNetWorkConnected(Context csContext)
	{
		ConnectivityManager csCM = (ConnectivityManager) csContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo csInfo = csCM.getActiveNetworkInfo();
		// getActiveNetworkInfo answers null when no network is active, so that case counts as not
		// connected instead of throwing.
		return csInfo != null && csInfo.isConnected();
	}

	/**
	 * 画面の幅（ピクセル）
	 */
	public static int GetDeviceDisplayWidth(Context csContext)
	{
		DisplayMetrics csMetrics = csContext.getResources().getDisplayMetrics();
		return csMetrics.widthPixels;
	}

	/**
	 * 端末固有のUUID（初回に作成し保存する）
	 */
	public static String GetUUID(Context csContext)
	{
		RPreferences csPre = new RPreferences(csContext, "preRLibIgnis", Context.MODE_PRIVATE);
		String strUUID = csPre.GetPreferencesStr("pre_key_uuid", "");
		// The empty default marks a missing key, so the first call creates and stores a random
		// UUID and every later call returns that stored value.
		if (strUUID.length() <= 0)
		{
			strUUID = UUID.randomUUID().toString();
			csPre.SetPreferencesStr("pre_key_uuid", strUUID);
		}
		return strUUID;
	}

	/**
	 * アプリがインストールされているか
	 */
	public static boolean IsExistApp(Context csContext, String strPackageName)
	{
		try
		{
			// The returned ApplicationInfo is discarded; only whether NameNotFoundException is
			// thrown decides the answer.
			csContext.getPackageManager().getApplicationInfo(strPackageName, PackageManager.GET_META_DATA);
			return true;
		}
		catch (NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * 幅を指定してリサイズ（縦横比は維持）
	 */
	public static Bitmap ResizeBmpBitmap(Bitmap csBitmap, int nWidth) throws IOException
	{
		// Widened to long before multiplying so large sizes cannot overflow int; e.g. 100x50
		// scaled to width 40 gives 50*40/100 = 20.
		int nHeight = (int) ((long) csBitmap.getHeight() * nWidth / csBitmap.getWidth());
		// Height is clamped to at least 1 because a wide, short source rounds down to 0 (1000x1 to
		// width 10 gives 0), which createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(csBitmap, nWidth, Math.max(nHeight, 1), true);
	}

	/**
	 * CPUを起こす
	 */
	public static void WakeUpCpuWakeLock(Context csContext)
	{
		if (mcsWakeLock == null)
		{
			PowerManager csPM = (PowerManager) csContext.getSystemService(Context.POWER_SERVICE);
			mcsWakeLock = csPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RLib:RDeviceManager");
			mcsWakeLock.setReferenceCounted(false);	// 1回の解除で解放する
		}
		mcsWakeLock.acquire();
	}

	/**
	 * CPUのロックを解除
	 */
	public static void ReleaseCpuLock()
	{
		// Skips the release when no lock was ever created or the lock is not currently held, so
		// this can be called without a prior wake-up.
		if (mcsWakeLock != null && mcsWakeLock.isHeld())
		{
			mcsWakeLock.release();
		}
	}

	/**
	 * キーガードを解除
	 */
	@SuppressWarnings("deprecation")
	public static void DisableKeyGuard(Context csContext)
	{
		if (mcsKeyguardLock == null)	// 解除中のロックは使い回す
		{
			KeyguardManager csKM = (KeyguardManager) csContext.getSystemService(Context.KEYGUARD_SERVICE);
			mcsKeyguardLock = csKM.newKeyguardLock("RLib");
		}
		mcsKeyguardLock.disableKeyguard();
	}

	/**
	 * キーガードを戻す
	 */
	@SuppressWarnings("deprecation")
	public static void ReEnableKeyGuard(Context csContext)
	{
		if (mcsKeyguardLock != null)
		{
			// Clearing the field makes the next DisableKeyGuard create a fresh KeyguardLock; with
			// no prior disable this method does nothing.
			mcsKeyguardLock.reenableKeyguard();
			mcsKeyguardLock = null;
		}
	}
}
