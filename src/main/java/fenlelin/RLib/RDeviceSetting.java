/*
 * Reports whether the device is set to show time in the 24-hour format.
 */
package fenlelin.RLib;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * 端末の設定
 */
public class RDeviceSetting
{
	/**
	 * 24時間表示か
	 */
	public static boolean IsDeviceDisplay24HourFormat(Context csContext)
	{
		return DateFormat.is24HourFormat(csContext);
	}
}
