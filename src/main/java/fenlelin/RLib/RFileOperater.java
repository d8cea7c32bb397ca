/*
 * Bundles file and download helpers around one Context kept at construction: they build paths
 * under the app's files directory, open local files as streams, save bitmaps, and fetch URLs
 * through RHttpRequest. CopyFileFromWeb chains these pieces: GetInputStreamFromURL fetches the
 * body, MakeDir makes sure the target folder exists, then the bytes are streamed into the named
 * file. The stored Context is used only for the HTTP request.
 */
package fenlelin.RLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;

import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;

/**
 * ファイル操作
 */
public class RFileOperater
{
	private Context mcsContext = null;

	/**
	 * コンストラクタ
	 * @param csContext コンテキスト
	 */
	public RFileOperater(Context csContext)
	{
		mcsContext = csContext;
	}

	/**
	 * パッケージ内の画像ディレクトリ
	 */
	public static String GetImageFileDirPathInPackage(Context csContext)
	{
		return csContext.getFilesDir().getPath() + "/image";
	}

	/**
	 * ディレクトリ作成
	 */
	public void MakeDir(String strDirPath)
	{
		// mkdirs also creates missing parents; its result is ignored, so an already existing
		// directory is no error.
		new File(strDirPath).mkdirs();
	}

	/**
	 * ファイルのinputStream
	 */
	public InputStream GetInputStream(String strFilePath) throws FileNotFoundException
	{
		return new FileInputStream(strFilePath);
	}

	/**
	 * ファイルのinputStream
	 */
	public InputStream GetInputStream(String strDirPath, String strFileName) throws FileNotFoundException
	{
		// Joins the two parts with a slash, so "dir" and "a.png" open "dir/a.png".
		return GetInputStream(strDirPath + "/" + strFileName);
	}

	/**
	 * URLのinputStream（取得できない場合はnull）
	 */
	public InputStream GetInputStreamFromURL(String strURL)
	{
		DocRHttpResponse dResponse = new RHttpRequest().RHttpRequestExecute(
				new DocRHttpRequest(mcsContext, strURL, null, ""),
				RHttpRequest.RHTTPREQUEST_REQUEST_TYPE_GET);
		try
		{
			// Only an HTTP 200 yields a stream; a null response, any other status, or an
			// IOException reading the body all give null.
			if (dResponse != null && dResponse.mhttpResponse.getStatusLine().getStatusCode() == 200)
			{
				return dResponse.mhttpResponse.getEntity().getContent();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ビットマップをファイルに保存（品質100はPNG、それ以外はJPEG）
	 */
	public void BitmapToFile(Bitmap csBitmap, String strFilePath, int nQuality) throws FileNotFoundException, IOException
	{
		File csFile = new File(strFilePath);
		csFile.getParentFile().mkdirs();
		FileOutputStream csOut = new FileOutputStream(csFile);
		try
		{
			// A quality of 100 or more picks PNG, anything lower picks JPEG at that quality, so 80
			// writes a JPEG at quality 80.
			csBitmap.compress(nQuality >= 100 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, nQuality, csOut);
		}
		finally
		{
			// Closing in finally releases the file even when compression throws.
			csOut.close();
		}
	}

	/**
	 * webのファイルをコピー
	 */
	public void CopyFileFromWeb(String strURL, String strDirPath, String strFileName) throws IOException
	{
		InputStream csIn = GetInputStreamFromURL(strURL);
		if (csIn == null)
		{
			// A failed download throws before the directory or output file is created.
			throw new IOException("download failed: " + strURL);
		}
		MakeDir(strDirPath);
		FileOutputStream csOut = new FileOutputStream(strDirPath + "/" + strFileName);
		try
		{
			// Copies in 8192-byte chunks until read returns -1, writing only the nData bytes
			// actually read each time.
			byte[] buffer = new byte[8192];
			int nData;
			while ((nData = csIn.read(buffer)) != -1)
			{
				csOut.write(buffer, 0, nData);
			}
		}
		finally
		{
			csOut.close();
			csIn.close();
		}
	}
}
