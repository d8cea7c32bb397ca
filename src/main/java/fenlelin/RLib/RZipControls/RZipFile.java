/*
 * Unpacks zip archives, from local files or from HTTP URLs, into output directories on a
 * background AsyncTask, and reports progress either in a ProgressDialog or in a ProgressBar and
 * TextView supplied by the caller. The public UnZipping overloads store any supplied views in
 * fields and then start an AsyncDownLoad. That task first opens one stream per DocZipFileControl
 * and adds up their sizes, then extracts every entry, taking the percentage from the raw bytes
 * counted under each stream. Entries that would resolve outside their output directory are
 * rejected through GetOutputFile, both in the task and in the synchronous private helpers, which
 * also cover zipping files and listing entry names.
 */
package fenlelin.RLib.RZipControls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import fenlelin.RLib.RFileOperater;
import fenlelin.RLib.RLogCat;
import fenlelin.RLib.RZipControls.doc.DocZipFileControl;

/**
 * Zip、UnZipに関しての拡張クラス
 * @brief Zip、UnZipに関しての拡張クラス
 */
public class RZipFile extends RFileOperater{

	//
	//
	//
	//***********************************************************************
	// define
	public final static int RZIPFILE_PATH_TYPE_FILE_PATH	= 0;	// ZipFilePathがファイルパス
	public final static int RZIPFILE_PATH_TYPE_URL = 1;				// ZipFilePathがURL
	/**
	 * Share of the bar given to opening the archives, spread evenly across them in doInBackground.
	 */
	public final static int DOWNLOAD_PRE_PROGRESS_SIZE = 5;			// ダウンロード時の事前準備処理の進捗(ダウンロードサイズの準備)(%)
	public final static int DOWNLOAD_MAIN_PROGRESS_SIZE = 95;		// ダウンロード処理の進捗(%)
	//
	//***********************************************************************
	
	
	/**
	 * コンテキストを保存
	 */
	private Context m_csContext = null;
	
	
	/**
	 * メッセージ表示プログレスバー
	 */
	private ProgressBar mpbProgress = null;
	
	
	/**
	 * テキスト表示テキストビュー
	 */
	private TextView mtvText = null;
	
	
	
	
	
	
	
	/**
	 * コンストラクタ
	 * @param csContext アプリケーションコンテキスト
	 */
	public RZipFile(Context csContext) {
		// The context is kept both by the base class and here, where the progress dialog and the
		// timing logger need it.
		super(csContext);
		m_csContext = csContext;
	}
	
	
	
	
	/**
	 * Returns 0 as soon as the task is queued, so extraction errors never reach the caller; a
	 * ProgressBar stored by an earlier four-argument call on this object still suppresses the
	 * dialog.
	 */
	public int UnZipping(String strDLMsg, ArrayList<DocZipFileControl> aryZipControl) {
		int nRt = 0;
		
		AsyncDownLoad asyncDownload = new AsyncDownLoad(strDLMsg, aryZipControl);
		asyncDownload.execute();
		
		return nRt;
	}
	
	
	
	public int UnZipping(String strDLMsg, ArrayList<DocZipFileControl> aryZipControl, ProgressBar pbProgress, TextView tvText) {
		int nRt = 0;
		
		// The views must be in place before execute(), because onPreExecute runs inside that call
		// and chooses between the dialog and the bar.
		mpbProgress = pbProgress;
		mtvText = tvText;
		
		AsyncDownLoad asyncDownload = new AsyncDownLoad(strDLMsg, aryZipControl);
		asyncDownload.execute();
		
		return nRt;
	}
	
	
	
	
	/**
	 * Sends a GET with a 15-second connection timeout and returns the entity's reported content
	 * length cast to int.
	 */
	private int GetZipFileSizeFromWeb(String strZipFileURL) {
		int nRt = 0;
		
		URI uri = null;
		try {
			uri = new URI(strZipFileURL);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		String strName = new File(uri.getPath()).getName();
		
		HttpClient client = new DefaultHttpClient();  
		HttpGet reqGet = new HttpGet(uri);
		HttpResponse httpRes = null; 
		
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(15000));
		
		try {
			httpRes = client.execute(reqGet);
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
		// ステータスの取得
		httpRes.getStatusLine().getStatusCode();
		
		nRt = (int)httpRes.getEntity().getContentLength();
		
		return nRt;
	}
	
	
	/**
	 * Each entry is resolved against the output directory; rejected entries set -1 but the
	 * remaining entries are still extracted, and existing files are overwritten.
	 */
	private int UnZipping(ZipInputStream zisZipInput, String strOutputDirPath) {
		int nRt = 0;
		int nData;
		final int DEFAULT_BUFFER_SIZE = 512 * 1024;
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		BufferedOutputStream osOutputStream;
		ZipEntry csZipEntry;
		
		MakeDir(strOutputDirPath);
		try {
			// エントリーを取得
			while ((csZipEntry = zisZipInput.getNextEntry()) != null) {
				File csOutFile = GetOutputFile(strOutputDirPath, csZipEntry);
				if (csOutFile == null) {	// 出力先ディレクトリの外に出るエントリは解凍しない
					nRt = -1;
					continue;
				}
				if (csZipEntry.isDirectory()) {	// ディレクトリのエントリは作成のみ
					MakeDir(csOutFile.getPath());
					continue;
				}
				
				osOutputStream = new BufferedOutputStream(new FileOutputStream(csOutFile));
				
				// ZipInputStream.read returns -1 at the end of the current entry, so this loop
				// copies exactly one file.
				while ((nData = zisZipInput.read(buffer)) != -1) {
					osOutputStream.write(buffer, 0, nData);
				}
				
	            // ストリームを閉じる
				osOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			nRt  = -1;
			RLogCat.OutputLogToError("UnZipping", "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			nRt  = -1;
			RLogCat.OutputLogToError("UnZipping", "IOException");
			e.printStackTrace();
		}
		
		return nRt;
	}
	
	
	/**
	 * エントリの出力先ファイルを返します
	 * @return 出力先ディレクトリの外に出るエントリの場合はnull
	 */
	private File GetOutputFile(String strOutputDirPath, ZipEntry csZipEntry) throws IOException {
		File csOutFile = new File(strOutputDirPath, csZipEntry.getName());
		// The separator is appended so that a sibling such as /data/outer does not pass as being
		// inside /data/out; an entry named ../x under /data/out becomes /data/x and is rejected.
		// getCanonicalPath can throw IOException, which the caller's catch handles.
		if (!csOutFile.getCanonicalPath().startsWith(new File(strOutputDirPath).getCanonicalPath() + File.separator)) {
			return null;
		}
		return csOutFile;
	}
	
	
	/**
	 * zipファイルを解凍して出力します。既存のファイルは上書きされます
	 * @param strZipFilePath 解凍するZipファイルのパス
	 * @param strOutPutDirPath 解凍したファイルの出力先ディレクトリパス
	 * @return 0:成功, -1:エラー
	 */
	private int UnZipping(String strZipFilePath, String strOutPutDirPath) {
		int nRt = 0;
		try {
			// Only the failure to open the file is caught here; read errors are already turned
			// into -1 by the stream overload.
			ZipInputStream zisZipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(strZipFilePath)));
			nRt = UnZipping(zisZipInput, strOutPutDirPath);
		} catch (FileNotFoundException e) {
			nRt  = -1;
			RLogCat.OutputLogToError("UnZipping", "FileNotFoundException");
			e.printStackTrace();
		}
		
		return nRt;
	}

	
	
	/**
	 * zipファイルを解凍して出力します。既存のファイルは上書きされます
	 * @param isZipFileStream 解凍するZipファイルのinputStream
	 * @param strOutPutDirPath 解凍したファイルの出力先ディレクトリパス
	 * @return 0:成功, -1:エラー
	 */
	private int UnZipping(InputStream isZipFileStream, String strOutPutDirPath) {
		int nRt = 0;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(isZipFileStream));
		nRt = UnZipping(zis, strOutPutDirPath);
		
		return nRt;
	}
	
	
	
	/**
	 * zipファイルを解凍して出力します。既存のファイルは上書きされます
	 * @param strZipFileURL 解凍するZipファイルのURL
	 * @param strOutPutDirPath 解凍したファイルの出力先ディレクトリパス
	 * @return 0:成功, -1:エラー
	 */
	private int UnZippingFromWeb(String strZipFileURL, String strOutPutDirPath) {
		int nRt = 0;
		
		// The stream the base class returns for the URL gets buffered twice, once here and once in
		// the InputStream overload.
		nRt = UnZipping(new BufferedInputStream(super.GetInputStreamFromURL(strZipFileURL)), strOutPutDirPath);
		
		return nRt;
	}
	
	
	/**
	 * URLのzipファイルを解凍して出力します。pbProgressは使用しません
	 * @param strZipFileURL 解凍するZipファイルのURL
	 * @param strOutPutDirPath 解凍したファイルの出力先ディレクトリパス
	 * @param pbProgress プログレスバー
	 * @return 0:成功, -1:エラー
	 */
	private int UnZippingFromWeb(String strZipFileURL, String strOutPutDirPath, ProgressBar pbProgress) {
		// Same result as the two-argument form; the extra parameter is not read.
		int nRt = 0;
		
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(super.GetInputStreamFromURL(strZipFileURL)));
		// unzip
		nRt = UnZipping(zis, strOutPutDirPath);
		
		return nRt;
	}
	
	
	
	/**
	 * Zip ファイル取得
	 * @param arystrZippingFiles 圧縮するファイル名、フルパス
	 * @param strOutPutDirPath　Zip ファイル出力先
	 * @param strOutputZipFileName Zip ファイル名、パスは除く
	 * @return 0:成功, -1:失敗
	 */
	private int Zipping(ArrayList<String> arystrZippingFiles, String strOutPutDirPath, String strOutputZipFileName) {
		int nRt = 0;
		ZipOutputStream 	zosZipOutPutStream = null;
		
		// バッファは1KB取得
		byte[] buf = new byte[1024];
		
		
		try {
			// The two strings are concatenated directly, so the directory must end with a
			// separator, e.g. "/sdcard/out/" + "a.zip".
			zosZipOutPutStream = new ZipOutputStream(new FileOutputStream((strOutPutDirPath + strOutputZipFileName)));
		} catch (FileNotFoundException e) {
			
			nRt = -1;
			RLogCat.OutputLogToError("Zipping", "FileNotFoundException");
			e.printStackTrace();
		}
		
		try {
			for (int i = 0; i < arystrZippingFiles.size(); i++) {
				
				InputStream isInputStream = new FileInputStream(arystrZippingFiles.get(i));
				
				// Zipエントリ生成
				ZipEntry ze = new ZipEntry(arystrZippingFiles.get(i));
				// Zipファイルに登録するファイルを作成する
				zosZipOutPutStream.putNextEntry(ze);
				
				int len;
				while ((len = isInputStream.read(buf)) != -1) {
					// フォルダ情報も含めてエントリは登録される
					zosZipOutPutStream.write(buf, 0, len);
					
				}
				isInputStream.close();
				zosZipOutPutStream.closeEntry();
			}
			zosZipOutPutStream.close();
		} catch (IOException e) {
			nRt = -1;
			RLogCat.OutputLogToError("Zipping", "IOException");
			e.printStackTrace();
		}
		
		
		return nRt;
	}
	
	
	/**
	 * 圧縮ファイル内のファイル名一覧を返します
	 * @param isZipInputStream
	 * @return 取得に失敗した場合は空型を返す
	 */
	private ArrayList<String> GetZipEntryFileNames(InputStream isZipInputStream) {
		// getNextEntry skips over each entry's data, so only names are read; on a read error the
		// names collected up to that point are returned.
		ArrayList<String> arystrFileName = new ArrayList<String>();
		ZipEntry csZipEntry = null; 
		ZipInputStream zisZipInput = null;
		
		zisZipInput = new ZipInputStream(new BufferedInputStream(isZipInputStream));
		
		try {
			while((csZipEntry = zisZipInput.getNextEntry()) != null) {
				arystrFileName.add(csZipEntry.getName());
			}
		} catch (FileNotFoundException e) {
			RLogCat.OutputLogToError("GetZipEntryFileNames", "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			RLogCat.OutputLogToError("GetZipEntryFileNames", "IOException");
			e.printStackTrace();
		}
		
		return arystrFileName;
	}
	
	
	
	
	
	
	
	
	/**
	 * ダウンロード処理を担うクラス
	 * @brief　ダウンロード処理を担うクラス
	 */
	public class AsyncDownLoad extends AsyncTask<String, Integer, Integer>
	{
		// ダウンロード進捗ダイアログ
		private ProgressDialog m_ProgressDialog = null;
		
		// Zipファイルを扱うクラスのコントロール
		private ArrayList<DocZipFileControl> m_aryZipControl = null;
		
		// ダウンロードメッセージ
		private String m_strDLMsg = "";
		
		// 読み込んだZipファイルのバイト数(進捗の算出に使う)
		private int mnReadSize = 0;
		
		/**
		 * コンストラクタ
		 * @param strDLMsg ダウンロードのメッセージ
		 * @param aryZipControl ダウンロードに使うコントロール
		 */
		public AsyncDownLoad(String strDLMsg, ArrayList<DocZipFileControl> aryZipControl)
		{
			m_strDLMsg = strDLMsg;
			m_aryZipControl = new ArrayList<DocZipFileControl>();
			// The caller's list replaces the freshly made one, so the task works on that same list
			// rather than a copy.
			m_aryZipControl = aryZipControl;
		}		
		
		/**
		 * バックグラウンドのダウンロード処理前に呼ばれる
		 */
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread; the dialog is shown only when no ProgressBar was supplied.
			if (mpbProgress == null) {	// プログレスダイアログ表示
				m_ProgressDialog = new ProgressDialog(m_csContext);
				m_ProgressDialog.setMessage(m_strDLMsg);
				m_ProgressDialog.setIndeterminate(true);
				m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	// 棒表示
				m_ProgressDialog.setMax(100);
				m_ProgressDialog.show();
			}
		}
		
		/**
		 * バックグラウンド処理
		 */
		@Override
		protected Integer doInBackground(String... params){
			// Stays -1 only if the task was cancelled before it began; after that any single
			// failure sets -1 and later successes do not reset it.
			int nRet = -1;
			
			// One slot per archive; a slot stays null when the archive could not be opened, and
			// the extraction loop skips it.
			ZipInputStream[] aryZipStream = new ZipInputStream[m_aryZipControl.size()];
			
			// Cancellation is checked only here, so cancelling later does not stop the loops
			// below.
			if (!isCancelled()) {
				nRet = 0;
				
				// ダウンロードした内容を保存するために使います
				DocZipFileControl dZip;
				final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
				byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
				
				
				// 0.全体のダウンロードファイルサイズを取得。設定可能なファイルはそのファイルサイズを取得してそれを割合の算出に使う
				int nDLSize = 0;
				// 整数同士の割り算
				double nPreOneProgressSize = DOWNLOAD_PRE_PROGRESS_SIZE / m_aryZipControl.size();
				double nPreProgressSize = 0;
				
				// 1.ダウンロード処理（Zipファイルの経路は2種類あるので注意。ダウンロードはファイル経路と違います)
				for (int i = 0; i < m_aryZipControl.size(); i++) {
					dZip = m_aryZipControl.get(i);
					
					
					RLogCat rLog = new RLogCat(m_csContext);
					rLog.MeasureStart();
					int nZipSize = 0;	// Zipファイルのサイズ
					// 事前準備：ファイルの場合はそのままファイルの情報を取得
					if (dZip.m_nZipFilePathType == RZIPFILE_PATH_TYPE_FILE_PATH) {
						try {
							// The counting filter sits beneath the buffer, so mnReadSize counts
							// compressed file bytes, the same unit as the File.length() used as
							// this archive's size.
							aryZipStream[i] =  new ZipInputStream(new BufferedInputStream(CountReadSize(GetInputStream(dZip.m_strZipFilePath))));
							nZipSize = (int)new File(dZip.m_strZipFilePath).length();
						} catch (FileNotFoundException e) {
							nRet = -1;
							RLogCat.OutputLogToError("AsyncDownLoad", "FileNotFoundException");
							e.printStackTrace();
						}
						
					}
					// 事前準備：webファイルの場合はそこからデータを持ってくる
					else {
						// The request runs now, and the response body is held open until the
						// extraction loop reads it; its reported content length becomes this
						// archive's size.
						HttpGet httpGetRequest = new HttpGet(dZip.m_strZipFilePath);
						
						try {
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(httpGetRequest);
							
							aryZipStream[i] = new ZipInputStream(new BufferedInputStream(CountReadSize(response.getEntity().getContent())));
							nZipSize = (int)response.getEntity().getContentLength();
							
						} catch (Exception e) {
							nRet = -1;
							RLogCat.OutputLogToError("AsyncDownLoad", "AsyndError 1");
							e.printStackTrace();
						}
					}
					
					rLog.MeasureStart();
					rLog.OutputMeasureTime("Install", "InstallPre");
					// 全体サイズを保存
					nDLSize += nZipSize;
					
					// 事前準備の進捗を持って居る
					nPreProgressSize += nPreOneProgressSize;
					publishProgress((int)nPreProgressSize);
				}
				
				
				// ファイル保存
				for (int i = 0; i < m_aryZipControl.size(); i++) {
					if (aryZipStream[i] == null) continue;	// 開けなかったZipファイル
					dZip = m_aryZipControl.get(i);
					// ディレクトリがなかったら作成
					MakeDir(dZip.m_strOutputDirPath);
					
					// ファイルのアンパック
					ZipEntry csZipEntry; // zipエントリ(zipに含まれるファイル、ディレクトリ情報) 
					
					RLogCat rLog = new RLogCat(m_csContext);
					rLog.MeasureStart();
					try {
						// エントリーを取得
						while ((csZipEntry = aryZipStream[i].getNextEntry()) != null) {
							int nData;
							
							// Same containment rule as in the synchronous helper: rejected entries
							// set -1 and are skipped.
							File csOutFile = GetOutputFile(dZip.m_strOutputDirPath, csZipEntry);
							if (csOutFile == null) {	// 出力先ディレクトリの外に出るエントリは解凍しない
								nRet = -1;
								continue;
							}
							if (csZipEntry.isDirectory()) {	// ディレクトリのエントリは作成のみ
								MakeDir(csOutFile.getPath());
								continue;
							}
							
							String strZipOutDirPath = "";
							// Builds the entry's parent path from its '/' segments: "img/a/b.png"
							// gives "img/a"; a top-level name gives "", so the output root itself
							// is made.
							String[] strsPath = csZipEntry.getName().split("/");
							
							for (int r = 0; r < strsPath.length - 1; r++) {
								if (r > 0) {
									strZipOutDirPath += "/";
								}
								strZipOutDirPath += strsPath[r];
							}
							// ディレクトリを作成
							MakeDir(dZip.m_strOutputDirPath + "/" + strZipOutDirPath);
							
							BufferedOutputStream osOutputStream = new BufferedOutputStream(new FileOutputStream(csOutFile));
							
							try {
								while ((nData = aryZipStream[i].read(buffer)) != -1) {
									osOutputStream.write(buffer, 0, nData);
									// 進捗表示
									publishProgress((int)(((float)mnReadSize / (float)nDLSize) * 100));
								}
							} finally {
					            // ストリームを閉じる
								osOutputStream.close();
							}
						}
						aryZipStream[i].close();
					} catch (FileNotFoundException e) {
						nRet  = -1;
						RLogCat.OutputLogToError("UnZipping", "FileNotFoundException");
						e.printStackTrace();
					} catch (IOException e) {
						nRet  = -1;
						RLogCat.OutputLogToError("UnZipping", "IOException");
						e.printStackTrace();
					}
					rLog.MeasureStart();
					rLog.OutputMeasureTime("Install", "InstallMain");
					
				}
			}
			return new Integer(nRet);
		}
		
		/**
		 * 読み込んだバイト数を数えるストリームを返します
		 */
		private InputStream CountReadSize(InputStream isInput) {
			// Only the bulk read is counted, which is the call BufferedInputStream uses to fill
			// its buffer; -1 and 0 results add nothing.
			return new FilterInputStream(isInput) {
				@Override
				public int read(byte[] buffer, int nOffset, int nLength) throws IOException {
					int nRead = super.read(buffer, nOffset, nLength);
					if (nRead > 0) mnReadSize += nRead;
					return nRead;
				}
			};
		}
		
		/**
		 * バックグラウンド処理終了
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
			// The result value is discarded; the dialog exists only when onPreExecute created it.
			result.intValue();
			if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread and mirrors the branch taken in onPreExecute.
			if (mpbProgress == null) {
				m_ProgressDialog.setProgress(values[0]);
			}
			else {
				mpbProgress.setProgress(values[0]);
			}
			if (mtvText != null) {	// パーセントを表示(%)
				// Shows the same value as the bar, followed by a full-width percent sign.
				mtvText.setText(String.format("%d％", values[0]));
			}
		}
		
		/**
		 * バックグラウンド処理キャンセル
		 */
		@Override
		protected void onCancelled()
		{
		}
	}
	
	

}
