/*
 * Forwards verbose and error messages to the Android log under tags the caller chooses.
 */
package fenlelin.RLib;

import android.util.Log;

/**
 * ログ出力
 */
public class RLog
{
	public static void v(String strTag, String strMsg)
	{
		Log.v(strTag, strMsg);
	}

	public static void e(String strTag, String strMsg)
	{
		Log.e(strTag, strMsg);
	}
}
