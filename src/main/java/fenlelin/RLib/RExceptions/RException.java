package fenlelin.RLib.RExceptions;

import android.content.Context;
import android.widget.Toast;

import fenlelin.RLib.R;
import fenlelin.RLib.RAlertDialog;

/**
 * fenlelin.RLib.Exceptions.RException
 * 
 * Description: roukiruライブラリの独自例外クラス
 *
 */
public class RException extends Exception 
{
	/**
	 * 直列化したクラスのバージョン
	 */
	static final long serialVersionUID = 1L;
	
	/**コンストラクタ
	 */
	public RException(Throwable e)
	{
		super(e);
	}
	
	/**エラーメッセージ（Toast）を表示する
	 * @param csCon コンテキスト
	 * @param strErrorMsg エラーメッセージ
	 */
	public void dispErrorToast(Context csCon, String strErrorMsg, int nLength)
	{
		// nLength goes straight to Toast, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(csCon, this.GetErrorString(csCon, strErrorMsg), nLength).show();
	}
	
	/**エラーメッセージ（AlertDialog ）を表示する
	 * @param csCon コンテキスト
	 * @param strErrorMsg エラーメッセージ
	 */
	public void dispErrorMsg(Context csCon, String strErrorMsg)
	{
		RAlertDialog.RMessageBox(csCon, this.GetErrorString(csCon, strErrorMsg));
	}
	
	/**エラーメッセージを文字列で取得する
	 * @param csCon コンテキスト
	 * @param strErrorMsg エラーメッセージ
	 * @return エラーメッセージ文字列<br>
	 * 		エラーメッセージ文字列がnullの場合、R.string.default_error_msg を返す
	 */
	private String GetErrorString(Context csCon, String strErrorMsg)
	{	
		// A null message falls back to the library's default error string. An empty string is
		// passed through unchanged.
		if (strErrorMsg == null) strErrorMsg = csCon.getString(R.string.default_error_msg);
		return strErrorMsg;
	}
}
