package fenlelin.RLib.RUtils;

import android.content.Context;

public class RLibPreferences extends RPreferences
{
	public RLibPreferences(Context csContext)
	{
		// All keys below live in the private preferences file preRLibIgnis.
		super(csContext, "preRLibIgnis", Context.MODE_PRIVATE);
	}

	/**
	 * カモフラージュフラグをセット
	 * @param bflag	カモフラージュチェックフラグ
	 */
    public void SetCamouflageFlag(boolean bflag)
    {
    	SetPreferencesBoolean("pre_key_ignis_camouflage_check_flag", bflag);
    }
    
	/**
	 * カモフラージュフラグを取得
	 * @return カモフラージュチェックフラグ
	 */
    public boolean GetCamouflageFlag()
    {
    	return GetPreferencesBoolean("pre_key_ignis_camouflage_check_flag", false);
    }
    
	/**
	 * ニュースIDフラグをセット
	 * @param bflag	ニュースIDフラグ
	 * @param nID	お知らせID
	 */
    public void SetDispNewsIDFlag(boolean bflag , int nID)
    {
    	// One key per ID, e.g. nID 12 stores under pre_key_format_disp_news_id_flag_12.
    	SetPreferencesBoolean(String.format("pre_key_format_disp_news_id_flag_%d", nID), bflag);
    }
    
	/**
	 * 表示ニュースIDフラグを取得
	 * @param nID お知らせID
	 * @return ニュースIDフラグ
	 */
    public boolean GetDispNewsIDFlag(int nID)
    {
    	return GetPreferencesBoolean(String.format("pre_key_format_disp_news_id_flag_%d", nID), false);
    }
    
    /**
     * パスワードの入力をするかのセット
     * @param bflag	パスワード入力の設定フラグ
     */
    public void SetPasswordInputSettingFlag(boolean bflag)
    {
    	SetPreferencesBoolean("pre_key_password_input_setting_flag", bflag);
    }
    
    /**
     * パスワード入力設定フラグを取得
     * @return パスワードの入力をするか
     */
    public boolean GetPasswordInputSettingFlag()
    {
    	return GetPreferencesBoolean("pre_key_password_input_setting_flag", false);
    }
    
	/**
	 * パスワード番号をセット
	 * @param nNo パスワード番号
	 * @param nPassword パスワード記号
	 */
	public void SetPasswordNo(int nNo, int nPassword)
	{
    	SetPreferencesInt(String.format("pre_key_format_password_no_%d", nNo), nPassword);
	}
	
    /**
     * パスワード番号を取得
     * @param nNo パスワード番号
     * @return パスワード記号を返す 
     */
    public int GetPasswordNo(int nNo) 
    {
    	// -1 means nothing was stored for that number.
    	return GetPreferencesInt(String.format("pre_key_format_password_no_%d", nNo), -1);
    }
    
    /**
     * 広告パラメータのセット
     * @param strParam 広告パラメータ
     */
    public void SetIconAdParam(String strParam)
    {
    	SetPreferencesStr("pre_key_icon_ad_param", strParam);
    }
    
    /**
     * 広告パラメータのを取得
     * @return 広告パラメータの文字列
     */
    public String GetIconAdParam()
    {
    	return GetPreferencesStr("pre_key_icon_ad_param", "");
    }
    
    public void SetPreNotificationSetDate(int nID, long lMillsecond)
    {
    	// RService uses slot 1 to hold the next scheduled time in epoch milliseconds.
    	SetPreferencesLong(String.format("pre_key_format_pre_notification_set_date_%d", nID), lMillsecond);
    }
    
    /**
     * プッシュ通知の設定日時を取得
     * @param nID 通知ID
     * @return 設定日時(ミリ秒)、未設定なら-1
     */
    public long GetPreNotificationSetDate(int nID) 
    {
    	return GetPreferencesLong(String.format("pre_key_format_pre_notification_set_date_%d", nID), -1);
    }
}
