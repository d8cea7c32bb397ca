/*
 * Static helpers that show fragments in a FragmentActivity using the settings held by
 * RFragmentControl, and that manage the activity's back stack. StartFragment runs in a fixed
 * order: PreProcess may clear the back stack and then opens a transaction; the bundle is attached
 * as arguments; TransActionFragment adds or replaces the fragment according to the display status;
 * AfterProcess sets the transition and commits. PopFragment and TrancelationFragment pop entries
 * through the FragmentManager directly. No state is kept between calls, and every value comes from
 * the control object.
 */
package fenlelin.RLib.RFragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import fenlelin.RLib.RFragment.Doc.RFragmentControl;

/**
 * RFragmentManager
 * 
 * Description: Fragmentをスタックで管理するクラス
 *
 */
public class RFragmentManager 
{
	/**Fragmentをセットするだけ*/
	public static final int RFRAGMENT_DISP_STATUS_REPLACE = 0;
	
	/**Fragmentをスタックのトップへセット*/
	public static final int RFRAGMENT_DISP_STATUS_ADD = 1;
	
	/**Fragmentを最下位にセットする。popで呼び出した場合スタックからは削除され出力されない*/
	public static final int RFRAGMENT_DISP_STATUS_ADD_2 = 2;
	
	/**コンストラクタ
	 */
	public RFragmentManager()
	{	
	}
	
	/**Fragmentをスタートする
	 * @param csControl RFragmentControlオブジェクト（親アクティビティ、描画するFragment、親ViewのリソースID、リセット有無、描画ステータス、Fragmentへわたすデータ）
	 */
	public static void StartFragment(RFragmentControl csControl)
	{
		
		//とりあえずトランザクション初期化
		FragmentTransaction ft = PreProcess(csControl, csControl.mcsActivity.getSupportFragmentManager());
		
		// setArguments throws IllegalStateException when the fragment is already active, for
		// example when the same instance is started again. The error is only printed, and the
		// transaction goes ahead with the fragment's earlier arguments.
		try
		{
			//バンドルがあれば、Fragmentへ渡す
			if (csControl.mcsBundle != null) csControl.mfDispFragment.setArguments(csControl.mcsBundle);
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		
		//Fragmentを生き返らせる。なければ新規で
		TransActionFragment(ft, csControl);
		
		//フラグメントを追加
		AfterProcess(csControl, ft);	
	}
	
	/**FragmentをForResult付きで起動する
	 */
	public static void StartFragmentForResult(RFragmentControl csControl)
	{
	}
	
	/**指定されたTransActionをFragmentTransactionへセット
	 * @param ft	FragmentTransActionオブジェクト
	 * @param csControl	RFragmentControlオブジェクト
	 */
	private static void TransActionFragment(FragmentTransaction ft, RFragmentControl csControl)
	{
		// A status that matches no case adds nothing, so the later commit runs an empty
		// transaction.
		switch(csControl.mnDispStatus)
		{
			case RFRAGMENT_DISP_STATUS_REPLACE:
				ft.replace(csControl.mnResorceID, csControl.mfDispFragment, csControl.mstrTag);
				break;
			case RFRAGMENT_DISP_STATUS_ADD:
				// Recording this replace on the back stack under the tag lets PopFragment undo it,
				// and lets TrancelationFragment find it by name.
				ft.addToBackStack(csControl.mstrTag);
				ft.replace(csControl.mnResorceID, csControl.mfDispFragment, csControl.mstrTag);
				break;
			case RFRAGMENT_DISP_STATUS_ADD_2:
				// The fragment is added without a tag and without a back stack entry, so it sits
				// beside any fragments already in the container instead of replacing them.
				ft.add(csControl.mnResorceID, csControl.mfDispFragment);
				break;
		}
	}
	
	
	/**Fragmentの表示ステータスを1つ戻す
	 * @param csActivity　たとえばSherlockFragmentActivity
	 */
	public static void PopFragment(FragmentActivity csActivity)
	{
		//FragmentManagerでFragmentのスタックは管理されているので、それをPopさせる
		FragmentManager fm = csActivity.getSupportFragmentManager();
		// popBackStack is asynchronous and reverses the most recent back stack transaction. It
		// does nothing when the stack is empty.
		fm.popBackStack();
	}
	
	/**指定のFragmentをスタックより消す
	 * @param csControl
	 * @param csFragmentManager
	 */
	public static void TrancelationFragment(RFragmentControl csControl, FragmentManager csFragmentManager)
	{
		// Scans from the oldest entry and pops the first entry whose name equals the tag, together
		// with every entry above it. For example, with a stack of A, B, C and the tag B, both B
		// and C are popped. mstrTag must not be null.
		int nStackCount = csFragmentManager.getBackStackEntryCount();
		if (nStackCount > 0)
		{
			FragmentManager.BackStackEntry bsStatus;
			for(int nIDX=0;nIDX < nStackCount;nIDX++)
			{
				bsStatus = csFragmentManager.getBackStackEntryAt(nIDX);
				if (csControl.mstrTag.equals(bsStatus.getName()))
				{
					//BackStarckをPopする
					csFragmentManager.popBackStack(bsStatus.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					break;
				}
			}
		}
	}
	
	/**FragmentStackをすべてリセットする
	 * @param csFragmentManager 
	 */
	private static void ResetAllFragment(RFragmentControl csControl, FragmentManager csFragmentManager)
	{
		//BackStackリセットの必要性があるか
		if (!csControl.mbReset || csFragmentManager.getBackStackEntryCount() <= 0)
		{
			// Nothing happens unless a reset was requested and the stack holds at least one entry.
			return;		
		}
		
		// Popping the oldest entry inclusively removes every entry, which returns the container to
		// its state before the first back-stacked transaction.
		FragmentManager.BackStackEntry bsFirstEntry = csFragmentManager.getBackStackEntryAt(0);
		if(bsFirstEntry != null)
		{
			//BackStackの，最初の要素IDを取得しこのIDまでPopさせる
			csFragmentManager.popBackStack(bsFirstEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**FragmentTransaction用のFragmentを生成するRFragmentManager上で必ず呼ばれる前処理
	 * @param csFragmentManager FragmentマネージャーFragmentActivityから取得できるsupportFragmentManager
	 */
	private static FragmentTransaction PreProcess(RFragmentControl csControl, FragmentManager csFragmentManager)
	{
		//リセットする必要があれば呼び出す
		ResetAllFragment(csControl, csFragmentManager);
		//トランザクション初期化
		return csFragmentManager.beginTransaction();
	}
	
	/**FragmentTransaction用のFragment生成後の処理<br>
	 * RFragmentManager上で必ず呼ばれる後処理
	 * @param csControl RFragmentControlオブジェクト
	 * @param csFragmentTransation FragmentTransaction
	 */
	private static void AfterProcess(RFragmentControl csControl, FragmentTransaction csFragmentTransation)
	{
		// commit throws IllegalStateException if the activity has already saved its state. The
		// exception is only printed, so in that case the fragment is not shown.
		try
		{
			// 遷移アニメーション設定
			if (csControl.mnTransAction != -1)
			{
				// Any value other than -1 is passed unchanged as a FragmentTransaction transit
				// value. The default of -1 falls through to the fade transition.
				csFragmentTransation.setTransition(csControl.mnTransAction);
			}
			else
			{
				csFragmentTransation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			}
			//指定したFragmentを表示
			csFragmentTransation.commit();	
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
	}
}
