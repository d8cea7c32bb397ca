/*
 * Wraps ListView footer handling so that, in single-footer mode, at most one footer is added and
 * removal happens only after an add, tracked by a flag. Otherwise both calls pass straight
 * through.
 */
package fenlelin.RLib.RView;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/*
 * ListView をカスタマイズし、フッターの設定を制御できるようにする
 */
public class RListView extends ListView {

	// フッタViewが追加済みかどうか
	boolean	m_bAddFotterView = false;

	// シングルフッターモード
	boolean	m_bSingleFotterMode = false;
	
	/*
	 * コンストラクタ
	 */
	public RListView(Context context) {
		super(context);
	}

	/*
	 * フッタViewが登録されているかを返す
	 */
	public boolean	IsAddFotterView()
	{
		return m_bAddFotterView;
	}

	/*
	 * フッタViewを追加
	 */
	public void   addFooterView(View v)
	{
		if( m_bSingleFotterMode)
		{
			// まだ追加されていない場合のみ追加する
			if( !m_bAddFotterView)
			{
				// 親の機能を実行する
				super.addFooterView(v);
				// The flag is updated only in single-footer mode, so IsAddFotterView reports false
				// in normal mode.
				m_bAddFotterView = true;
			}
		}else
		{
			// 親の機能を実行する
			super.addFooterView(v);
		}
	}

	/*
	 * フッタViewを削除
	 */
	public boolean removeFooterView (View v)
	{
		// Stays true when single-footer mode has nothing to remove.
		boolean			bRt = true;
		
		if( m_bSingleFotterMode)
		{
			// 追加済みの場合のみ削除する
			if( m_bAddFotterView)
			{
				// 親の機能を実行する
				bRt = super.removeFooterView(v);
				// Cleared whatever the parent call returned.
				m_bAddFotterView = false;
			}
		}else
		{
			// 親の機能を実行する
			bRt = super.removeFooterView(v);
		}
		
		return bRt;
	}
}
