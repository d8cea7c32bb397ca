/*
 * Asks RDeviceManager.IsExistApp whether an app with the given package name is installed and
 * returns its answer unchanged.
 */
package fenlelin.RLib.RUtils;

import android.content.Context;

import fenlelin.RLib.RDeviceManager;

/**
 * パッケージ関連
 */
public class RPackageUtils
{
	/**
	 * パッケージがインストールされているか
	 */
	public static boolean existsPackage(Context csContext, String strPackageName)
	{
		return RDeviceManager.IsExistApp(csContext, strPackageName);
	}
}
