/*
 * App-level checks against the PackageManager: whether this app is debuggable, and whether a
 * permission is listed in its manifest. The debuggable answer is cached in static fields, so only
 * the first successful lookup queries the system.
 */
package fenlelin.RLib.RUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class RAppManager 
{
	private static boolean mstbIsDebuggable 	= false;
	/**
	 * Set only after a successful lookup, so a NameNotFoundException leaves it false and the next
	 * call tries again.
	 */
	private static boolean mstbIsDebuggableGet 	= false;
	
	/**
	 * デバックモードかどうか
	 * @param csContext
	 * @return アプリがデバックモード 
	 */
	public static boolean IsDebuggable(Context csContext)
	{
		if (mstbIsDebuggableGet == false) 
		{
			//１回目
			try {
				PackageManager cs = csContext.getPackageManager();
				ApplicationInfo ai = cs.getApplicationInfo(csContext.getPackageName(), 0);
				
				// Tests the FLAG_DEBUGGABLE bit of the application flags.
				if((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
					mstbIsDebuggable = true;
				
				mstbIsDebuggableGet = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return mstbIsDebuggable;
	}
	
	/**
	 * パーミッションがuses-permissionに書かれているかチェック
	 * @param csContext 		コンテキスト
	 * @param strCheckPemission パーミッション文字列
	 * @return					使用許可が設定されているか
	 */
	public static boolean CheckPermission(Context csContext , String strCheckPemission)
	{
		boolean bCheck = false;
		
		try {
			PackageInfo dInfo = csContext.getPackageManager().getPackageInfo(csContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] strsPemission = dInfo.requestedPermissions;
			
			// requestedPermissions is null when the manifest requests no permissions, which yields
			// false.
			if(strsPemission == null)
				return bCheck;
			else
			{
				for(String strPemission: strsPemission)
				{
					// Exact, case-sensitive match; a null strCheckPemission never matches, so the
					// result is false.
					if(strPemission.equals(strCheckPemission))
					{
						bCheck = true;
						return bCheck;
					}
				}
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return bCheck;
	}
}
