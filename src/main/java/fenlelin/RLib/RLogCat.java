/*
 * Logs errors statically and times code between MeasureStart and OutputMeasureTime in wall-clock
 * milliseconds.
 */
package fenlelin.RLib;

import android.content.Context;
import android.util.Log;

/**
 * ログ出力・処理時間計測
 */
public class RLogCat
{
	private long mlStartTime = 0;

	public RLogCat(Context csContext)
	{
	}

	/**
	 * エラーログ出力
	 */
	public static void OutputLogToError(String strTag, String strMsg)
	{
		Log.e(strTag, strMsg);
	}

	/**
	 * 計測開始
	 */
	public void MeasureStart()
	{
		mlStartTime = System.currentTimeMillis();
	}

	/**
	 * 計測開始からの経過時間(ms)を出力
	 */
	public void OutputMeasureTime(String strTag, String strLabel)
	{
		// Without an earlier MeasureStart the start time is 0, so the logged figure is the full
		// epoch time.
		Log.d(strTag, strLabel + " : " + (System.currentTimeMillis() - mlStartTime) + "ms");
	}
}
