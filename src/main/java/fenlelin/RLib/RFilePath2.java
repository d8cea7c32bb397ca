/*
 * Returns the path of the app's private files directory as a string.
 */
package fenlelin.RLib;

import android.content.Context;

/**
 * ファイルパス関連
 */
public class RFilePath2
{
	/**
	 * アプリのfilesディレクトリを取得
	 */
	public static String getFilesDirPath(Context context)
	{
		return context.getFilesDir().getPath();
	}
}
