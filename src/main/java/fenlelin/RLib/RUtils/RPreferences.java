package fenlelin.RLib.RUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class RPreferences {
	private SharedPreferences m_csPref;


	/**
	 * コンストラクター
	 * @param	Activity csActivity	アクティビティクラス
	 * @param	String strPreName	プリファレンス名
	 * @param	int nMode			プリファレンスの保存モード
	 */
	public RPreferences(Activity csActivity,String strPreName,int nMode){
		// Both constructors only read the file named by strPreName; nMode is passed to the
		// platform unchanged.
		m_csPref=csActivity.getSharedPreferences(strPreName,nMode);
	}
	
	
	/**
	 * コンストラクター
	 * @param	Context csActivity	コンテキストクラス
	 * @param	String strPreName	プリファレンス名
	 * @param	int nMode			プリファレンスの保存モード
	 */
	public RPreferences(Context csActivity,String strPreName,int nMode){
		m_csPref=csActivity.getSharedPreferences(strPreName,nMode);
	}
	
	/**
	 * プリファレンスにデータの書き込みを行う(String)。
	 * @param	String strKey	キー
	 * @param	String strData	データ
	 * @return	int 有効行数
	 */
	public int SetPreferencesStr(String strKey,String strData){
		// Always returns 0 whatever commit() reports.
		int nRt=0;	// 有効行数
		
		SharedPreferences.Editor csPreEditor=m_csPref.edit();
		csPreEditor.putString(strKey,strData);
		// commit() writes synchronously, so the caller waits for the disk write. Each setter
		// commits on its own, one key per write.
		csPreEditor.commit();
		
		return(nRt);
	}
	
	
	/**
	 * プリファレンスにデータの書き込みを行う(int)。
	 * @param	String strKey	キー
	 * @param	int nData		データ
	 * @return	int 有効行数
	 */
	public int SetPreferencesInt(String strKey,int nData){
		int nRt=0;	// 有効行数
		
		SharedPreferences.Editor csPreEditor=m_csPref.edit();
		csPreEditor.putInt(strKey,nData);
		csPreEditor.commit();
		
		return(nRt);
	}
	

	/**
	 * プリファレンスにデータの書き込みを行う(Long)。
	 * @param	String strKey	キー
	 * @param	long lData		データ
	 * @return	int 有効行数
	 */
	public int SetPreferencesLong(String strKey,long lData){
		int nRt=0;	// 有効行数
		
		SharedPreferences.Editor csPreEditor=m_csPref.edit();
		csPreEditor.putLong(strKey,lData);
		csPreEditor.commit();
		
		return(nRt);
	}

	
	/**
	 * プリファレンスにデータの書き込みを行う(Boolean)。
	 * @param	String strKey	キー
	 * @param	boolean bData	データ
	 * @return	int 有効行数
	 */
	public int SetPreferencesBoolean(String strKey,boolean bData){
		int nRt=0;	// 有効行数
		
		SharedPreferences.Editor csPreEditor=m_csPref.edit();
		csPreEditor.putBoolean(strKey,bData);
		csPreEditor.commit();
		
		return(nRt);
	}

	
	/**
	 * プリファレンスからデータの読み込みを行う(String)。
	 * @param	String strKey		キー
	 * @param	String strDefault	キーが見つからないときのデフォルト値
	 * @return	データ
	 */
	public String GetPreferencesStr(String strKey,String strDefault){
		// The default is returned only when the key is absent. A key stored with another type
		// makes the platform getter throw ClassCastException.
		return(m_csPref.getString(strKey,strDefault));
	}


	/**
	 * プリファレンスからデータの読み込みを行う(int)。
	 * @param	String strKey		キー
	 * @param	int nDefault		キーが見つからないときのデフォルト値
	 * @return	データ
	 */
	public int GetPreferencesInt(String strKey,int nDefault){
		return(m_csPref.getInt(strKey,nDefault));
	}


	/**
	 * プリファレンスからデータの読み込みを行う(Long)。
	 * @param	String strKey		キー
	 * @param	long lDefault		キーが見つからないときのデフォルト値
	 * @return	データ
	 */
	public long GetPreferencesLong(String strKey,long lDefault){
		return(m_csPref.getLong(strKey,lDefault));
	}


	/**
	 * プリファレンスからデータの読み込みを行う(Boolean)。
	 * @param	String strKey		キー
	 * @param	boolean bDefault	キーが見つからないときのデフォルト値
	 * @return	データ
	 */
	public boolean GetPreferencesBoolean(String strKey,boolean bDefault){
		return(m_csPref.getBoolean(strKey,bDefault));
	}

}
