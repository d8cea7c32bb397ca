/*
 * Static helpers that derive file names and app directory paths from a URL or a Context.
 */
package fenlelin.RLib;

import java.io.File;

import android.content.Context;
import android.net.Uri;

/**
 * ファイルパス関連
 */
public class RFilePath
{
	/**
	 * URLからファイル名を取得
	 */
	public static String GetFileNameFromURL(String strURL)
	{
		// Returns null when the URL has no path segments.
		return Uri.parse(strURL).getLastPathSegment();
	}

	/**
	 * 外部ストレージのキャッシュディレクトリ（無ければ内部）を取得
	 */
	public static String GetCacheFileDirPathInExtraStrage(Context csContext, String strURL)
	{
		// When external storage is unavailable, getExternalCacheDir returns null and the internal
		// cache directory is used instead.
		File csDir = csContext.getExternalCacheDir();
		if (csDir == null)
		{
			csDir = csContext.getCacheDir();
		}
		if (!csDir.exists())
		{
			csDir.mkdirs();
		}
		return csDir.getPath();
	}

	/**
	 * パッケージ内のデータベースディレクトリを取得
	 */
	public static String GetDatabasesFileDirPathInPackage(Context csContext)
	{
		return csContext.getDatabasePath("x").getParent();
	}
}
