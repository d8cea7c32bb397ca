/*
 * Builds time and date strings and SimpleDateFormat objects that follow the device settings. The
 * 12- or 24-hour choice comes from RDeviceSetting through Is24HourView. The date pattern comes
 * from the system DATE_FORMAT setting, and the combined format joins the date and time patterns
 * with a space.
 */
package fenlelin.RLib;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;

/**
 * このクラスは時間に関するクラス
 *
 */
public class RTime {

	/**
	 * 24時間表示か確認する
	 * @param csContext
	 * @return
	 */
	public static final boolean Is24HourView(Context csContext) {
		return RDeviceSetting.IsDeviceDisplay24HourFormat(csContext);
	}
	/**
	 * 時間設定をA,PM固定に合致した文字列を作成して返す。
	 *
	 * 12時間表示か24時間表示かは端末の設定にあわせる
	 *
	 * @param csContext
	 * @param nDayOfHour 時（0～23）
	 * @param nMinitus
	 */
	public static final String GetStrTime(Context csContext, int nDayOfHour, int nMinitus) {
		String strTime	= null;

		// 24-hour output has no hour padding and spaces around the colon, so 9 and 5 give "9 :
		// 05".
		if (RTime.Is24HourView(csContext))
			strTime	= String.format("%d : %02d", nDayOfHour, nMinitus);
		else {
			String strAMPM	= "AM";

			// Hours 12 to 23 become PM and drop by 12, and an hour of 0 then shows as 12. So 13:05
			// gives "01:05 PM", 12:00 gives "12:00 PM" and 0:30 gives "12:30 AM".
			if (nDayOfHour >= 12) {
				strAMPM	= "PM";
				nDayOfHour	-= 12;
			}
			if (nDayOfHour == 0) {	// 0時、12時は12と表示する
				nDayOfHour	= 12;
			}

			strTime	= String.format("%02d:%02d %s", nDayOfHour, nMinitus, strAMPM);
		}
		return strTime;
	}
	/**
	 * 日付と時刻のフォーマットをAndroid標準に合わせた形式にして返す。
	 *
	 * （例：yyyyMMdd HHmmss）
	 *
	 * @param csContext
	 * @return
	 */
	public static final SimpleDateFormat GetDateTimeFormatFromAndroid(Context csContext) {
		return new SimpleDateFormat(RTime.GetDateFormatPattern(csContext) + " " +
									RTime.GetTimeFormatPattern(csContext));
	}
	public static final SimpleDateFormat GetDateFormatFromAndroid(Context csContext) {
		return new SimpleDateFormat(RTime.GetDateFormatPattern(csContext));
	}
	public static final SimpleDateFormat GetTimeFormatFromAndroid(Context csContext) {
		return new SimpleDateFormat(RTime.GetTimeFormatPattern(csContext));
	}
	/**
	 * 時刻表記における、アルファベットの項目（h:mmのh、aなど）を返す
	 *
	 * ・24時間表記 ： "H:mm"
	 * ・12時間表記 : "h:mm a"
	 *
	 *
	 * @param csContext
	 * @return
	 */
	public static final String GetTimeFormatPattern(Context csContext) {
		return Is24HourView(csContext) ? "H:mm" : "h:mm a";
	}
	/**
	 * 日付表記における、アルファベットの項目（yyyy-MM-ddのyyyyなど）を返す
	 *
	 * ・2012/5/1 : "yyyy/MM/dd"
	 * ・May.1,2012 : "MM.d,yyyy"
	 *
	 *
	 * @param csContext
	 * @return
	 */
	public static final String GetDateFormatPattern(Context csContext) {
		String strFormat	= Settings.System.getString(csContext.getContentResolver(), Settings.System.DATE_FORMAT);
		// When the system setting is unset, getString returns null and the pattern falls back to
		// "yyyy-MM-dd".
		if (strFormat	== null)
			strFormat = "yyyy-MM-dd";

		return strFormat;
	}
}
