/*
 * Sends error and debug messages to the Android log under one fixed tag.
 */
package com.jalreza.webview;

/**
 * AdstirWebView用のログ出力
 */
class Log
{
	private static final String TAG = "AdstirWebView";

	static void e(String msg, Throwable ex)
	{
		android.util.Log.e(TAG, msg, ex);
	}

	static void d(String msg)
	{
		android.util.Log.d(TAG, msg);
	}
}
