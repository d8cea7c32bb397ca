/*
 * Converts between text and Date using a pattern the caller gives, in the Japanese locale, with a
 * new formatter made for each call.
 */
package fenlelin.RLib.RUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日付
 */
public class RDateUtils
{
	/**
	 * 文字列を日付に変換（変換できない場合はnull）
	 */
	public static Date parse(String strPattern, String strText)
	{
		// Null or empty text returns null, the same as text that fails to parse.
		if (strText == null || strText.length() <= 0)
		{
			return null;
		}
		try
		{
			return new SimpleDateFormat(strPattern, Locale.JAPAN).parse(strText);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * 日付を文字列に変換
	 */
	public static String format(String strPattern, Date date)
	{
		return new SimpleDateFormat(strPattern, Locale.JAPAN).format(date);
	}
}
