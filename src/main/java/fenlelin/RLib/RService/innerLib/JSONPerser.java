/*
 * Reads the enable flag, message and URL from the "notification" object at the top level of a JSON
 * string. Each method parses the full string again, so calling all three parses it three times.
 * Any JSONException, such as malformed text, a missing key or a wrong type, is printed and the
 * default value is returned.
 */
package fenlelin.RLib.RService.innerLib;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONPerser 
{
	/**
	 * ローカル通知が有効かを判定
	 * @param strJson	JSON文字列
	 * @return			有効/無効
	 */
	public static boolean PerserLocalNotificationEnable(String strJson)
	{
		// Returned unchanged when parsing fails, so a bad response reads as disabled.
		boolean bEnable = false;
		
		try {
			JSONObject jsonRootObject = new JSONObject(strJson);
			JSONObject jsonObject = jsonRootObject.getJSONObject("notification");
			bEnable = jsonObject.getBoolean("enable");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bEnable;
	}
	
	/**
	 * ローカル通知メッセージ取得
	 * @param strJson	JSON文字列
	 * @return			メッセージ
	 */
	public static String PerserLocalNotificationMessage(String strJson)
	{
		// An empty string is returned when the message cannot be read.
		String strMessage = "";
		
		try {
			JSONObject jsonRootObject = new JSONObject(strJson);
			JSONObject jsonObject = jsonRootObject.getJSONObject("notification");
			strMessage = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return strMessage;
	}
	
	/**
	 * ローカル通知URL取得
	 * @param strJson	JSON文字列
	 * @return			URL
	 */
	public static String PerserLocalNotificationURL(String strJson)
	{
		// An empty string is returned when the URL cannot be read.
		String strURL = "";
		
		try {
			JSONObject jsonRootObject = new JSONObject(strJson);
			JSONObject jsonObject = jsonRootObject.getJSONObject("notification");
			strURL = jsonObject.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return strURL;
	}
}
