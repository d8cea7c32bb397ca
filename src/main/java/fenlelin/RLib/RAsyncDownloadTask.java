/*
 * Downloads the file at one URL over HTTP on a background thread into a folder named after the
 * app's package on external storage, and shows a horizontal progress dialog while it runs.
 * onPreExecute creates the dialog, and doInBackground, onProgressUpdate and the end callbacks then
 * share it. Each written buffer is published as a byte count that is added to the bar. The result
 * is the saved file, or null when nothing was saved.
 */
package fenlelin.RLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/********************************************************************/
/**
 * ファイルサーバーよりダウンロードするタスククラス
 *
 * @brief	ファイルダウンロード用タスク
 * @note
 */
/********************************************************************/
public class RAsyncDownloadTask extends AsyncTask<String, Integer, File> {

    // コンテキストクラスポインタ
	private Context		m_csContext			= null;
	// プログレスダイアログ
	private	ProgressDialog	m_pbProgressDialog	= null;
	/*------------------------------------------------------------------*/
	/**
	 * コンストラクタ
	 *
	 **/
	/*------------------------------------------------------------------*/
	public RAsyncDownloadTask(Context csContext){
		super();
		this.m_csContext = csContext;
	}
	// doInBackground()の前に起動される
	@Override
	protected void onPreExecute()
	{
		// プログレスダイアログを設定
		m_pbProgressDialog = new ProgressDialog(m_csContext);
		m_pbProgressDialog.setMessage("ファイルをダウンロードしています。");
		m_pbProgressDialog.setIndeterminate(false);
		m_pbProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A max of 1 stays in place when the response gives no positive length.
		m_pbProgressDialog.setMax(1);
		m_pbProgressDialog.show();
	}
	@Override
	protected File doInBackground(String... params)
	{
		// Only params[0] is read, as the URL, so the task must be run with at least one string.
		final String				strNetUrl				= params[0];			// 取得先(選択)
		File						csNewFile				= null;					// 追加先

		try
		{
			int	nBuffUnitSize	= 10240;
			// The file name is the last segment of the URI path, so a path of /dir/a.zip is saved
			// as a.zip and any query part is ignored.
			URI uri = new URI(strNetUrl);

			// ファイル名取得
			String fileName = new File(uri.getPath()).getName();

			// ＨＴＴＰクライアントにセット
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet	httpGet = new HttpGet(uri);

			// タイムアウトの設定
			httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						new Integer(15000));
			HttpResponse	csResponse;
			int				nHttpResponseStatus;

			csResponse = httpClient.execute(httpGet);
			nHttpResponseStatus = csResponse	.getStatusLine().getStatusCode();
			// getContentLength is negative when the size is unknown, so only a positive size, e.g.
			// 25000 bytes, replaces the max of 1.
			if (csResponse.getEntity().getContentLength() > 0) {	// サイズ不明の時は設定しない
				m_pbProgressDialog.setMax((int)csResponse.getEntity().getContentLength());
			}

			// Any status but 200 skips the save and leaves the result null.
			if (nHttpResponseStatus == 200)
			{ // 成功時
				String	strPrivateDir = Environment.getExternalStorageDirectory().getPath() + "/" + m_csContext.getPackageName();
				new File(strPrivateDir).mkdir();

				csNewFile = new File(strPrivateDir, fileName);

				InputStream inStream = csResponse.getEntity().getContent();
				BufferedInputStream buffer_in;
				BufferedOutputStream buffer_out;
				buffer_in = new BufferedInputStream(inStream ,nBuffUnitSize );
				// Append is false, so an earlier file of the same name is overwritten.
				buffer_out = new BufferedOutputStream(
								new FileOutputStream(csNewFile, false),
																nBuffUnitSize );
				int 	nBlockSize;
				byte[] 	buf 	= new byte[ nBuffUnitSize ];
				// ダウンロードしファイルを保存
				try {
					while (true) {
						// With 25000 bytes the reads might return 10240, 10240 and 4520, so the
						// bar shows 10240, 20480, then 25000.
						nBlockSize = buffer_in.read(buf);
						if (-1 == nBlockSize) {
							break;
						}
						buffer_out.write(buf,0, nBlockSize);
						// プログレスバー更新
						publishProgress(nBlockSize);

					}
					buffer_out.flush();
				} finally {
					// Both streams are closed even when a write fails, before the outer handler
					// deletes the partial file.
					buffer_out.close();
					buffer_in.close();
				}
			}// end of if(csResponse.getStatusLine().getStatusCode() == 200)

		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// 途中までのファイルは返さない
			if (csNewFile != null) csNewFile.delete();
			csNewFile = null;
			e.printStackTrace();
		} // end of try{

		return csNewFile;
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {

		// 進捗状況を表示
		m_pbProgressDialog.setProgress(m_pbProgressDialog.getProgress() + progress[0]);
	}
	/** 非同期処理キャンセル */
	@Override
	protected void onCancelled(File file) {
		// 終了
		m_pbProgressDialog.dismiss();
	}
	/**
	 * Closes the dialog whether or not a file was saved.
	 */
	@Override
	protected void onPostExecute(File file) {
		// 終了
		m_pbProgressDialog.dismiss();

	}

}
