/*
 * Appends the end-ad JSON path to the domain as plain text, so strDomain needs its trailing slash.
 */
package fenlelin.RLib;

/**
 * RLibの定義
 */
public class DefRLib
{
	/**
	 * 終了時広告のJSONのURL
	 */
	public static String getEndAdJsonURL(String strDomain)
	{
		return strDomain + "json/end_ad.json";
	}
}
