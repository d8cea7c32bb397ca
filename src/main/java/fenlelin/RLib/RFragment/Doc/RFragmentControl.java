package fenlelin.RLib.RFragment.Doc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Holds everything one StartFragment call needs. The fields are public and are read directly by
 * RFragmentManager.
 */
public class RFragmentControl 
{
	public FragmentActivity mcsActivity = null;
	
	public Fragment  mfDispFragment = null;
	
	//描画位置指定
	public int mnResorceID = 0;
	
	//FragmentのStatusをすべてリセットする。
	public boolean mbReset = false;
	
	/**
	 * One of the RFRAGMENT_DISP_STATUS_* values in RFragmentManager. Any other value adds no
	 * fragment operation to the transaction.
	 */
	public int mnDispStatus = 0;
	
	public Bundle mcsBundle = null;
	
	//Fragmentのタグ設定
	public String mstrTag = "";
	
	//Fragment遷移アニメーションの指定（-1の場合はフェード）
	public int mnTransAction = -1;
	
	/**基本設定をするコンストラクタ
	 * @param csActivity
	 * @param fDispFragment
	 * @param nResorceID
	 * @param bReset
	 * @param nDispStatus
	 * @param csBundle
	 */
	public RFragmentControl(FragmentActivity csActivity, Fragment fDispFragment, int nResorceID, boolean bReset, int nDispStatus, Bundle csBundle)
	{
		mcsActivity = csActivity;
		mfDispFragment = fDispFragment;
		mnResorceID = nResorceID;
		mbReset = bReset;
		mnDispStatus = nDispStatus;
		mcsBundle = csBundle;
		
	}
	
	/**Fragmentのタグ設定を設定するコンストラクタ
	 * @param csActivity
	 * @param fDispFragment
	 * @param nResorceID
	 * @param bReset
	 * @param nDispStatus
	 * @param csBundle
	 * @param strTag
	 */
	public RFragmentControl(FragmentActivity csActivity, Fragment fDispFragment, int nResorceID, boolean bReset, int nDispStatus, Bundle csBundle, String strTag)
	{
		mcsActivity = csActivity;
		mfDispFragment = fDispFragment;
		mnResorceID = nResorceID;
		mbReset = bReset;
		mnDispStatus = nDispStatus;
		mcsBundle = csBundle;
		// The tag is compared with equals() in TrancelationFragment, so it must not be null when
		// that method is used.
		mstrTag = strTag;	
	}
	
	
	/**Fragmentのタグ設定を設定,アニメーションを指定するコンストラクタ
	 * @param csActivity
	 * @param fDispFragment
	 * @param nResorceID
	 * @param bReset
	 * @param nDispStatus
	 * @param csBundle
	 * @param strTag
	 * @param nTransAction
	 */
	public RFragmentControl(FragmentActivity csActivity, Fragment fDispFragment, int nResorceID, boolean bReset, int nDispStatus, Bundle csBundle, String strTag, int nTransAction)
	{
		mcsActivity = csActivity;
		mfDispFragment = fDispFragment;
		mnResorceID = nResorceID;
		mbReset = bReset;
		mnDispStatus = nDispStatus;
		mcsBundle = csBundle;
		mstrTag = strTag;	
		// Pass -1 to get the fade transition. Any other value is handed to setTransition
		// unchanged.
		mnTransAction = nTransAction;
	}
}
