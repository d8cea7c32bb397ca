package fenlelin.RLib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/********************************************************************/
/**
 * ダイアログ全般表示専用クラス
 *
 * @brief   ダイアログ全般表示専用
 * @note
 */
/********************************************************************/
public class RAlertDialog extends AlertDialog {

	// ダイアログ選択ボタンタイプ
	//	○…有効
	//	×…無効
	public static int	RALERT_MSG_SEL_TYPE_NONE =			0;		// 無し
	/**
	 * Selection types are matched by value in SetAlertButton. NONE, or any value outside 1 to 7,
	 * adds no buttons at all.
	 */
	public static int 	RALERT_MSG_SEL_TYPE_OK =			1;		// (○ × × ×)
	public static int	RALERT_MSG_SEL_TYPE_CANCEL =		2;		// (× ○ × ×)
	public static int	RALERT_MSG_SEL_TYPE_OK_CANSEL =		3;		// (○ ○ × ×)
	public static int	RALERT_MSG_SEL_TYPE_OK_CANSEL_RETRY=4;		// (○ ○ ○ ×)
	public static int	RALERT_MSG_SEL_TYPE_YES_NO =		5;		// (○ ○ × ×)
	public static int	RALERT_MSG_SEL_TYPE_DELETE_CANCEL =	6;		// 削除　キャンセル
	public static int	RALERT_MSG_SEL_TYPE_APP_END =		7;		// アプリ終了、キャンセル

	// キャンセル可 or 不可
	private boolean		mbCancel = true;		// (true = 可 , false = 不可)
	/*------------------------------------------------------------------*/
	/**
	 * キャンセル可、不可を設定
	 *
	 * @param	[in] bCancel 	true = 可 , false = 不可
	 * @retval	無し
	 *
	 **/
	/*------------------------------------------------------------------*/
	public void SetCancelable(boolean bCancel){
		mbCancel = bCancel;
	}
	/********************************************************************/
	/**
	 * コンストラクタ
	 *
	 * @param	[in] csContext		コンテキストクラスポインタ
	 *
	 **/
	/********************************************************************/
	protected RAlertDialog(Context csContext) {
		super(csContext);
	}
	/*------------------------------------------------------------------*/
	/**
	 * アラートダイアログにボタンを設定
	 *
	 * @param	[in]csContext 		コンテキストクラス
	 * @param	[in]builder			アラートダイアログビルダクラス
	 * @param	[in]nSelType		ボタン選択番号
	 * @param	[in]onClickEvent	イベント
	 *
	 * @retval	無し
	 *
	 **/
	/*------------------------------------------------------------------*/
	private static void SetAlertButton(Context csContext , AlertDialog.Builder builder , int nSelType , OnClickListener onClickEvent){

			// One listener is attached to every button. It tells them apart by the which argument:
			// BUTTON_POSITIVE for OK/Yes/Delete/App end, BUTTON_NEGATIVE for Cancel/No. An unknown
			// type leaves the builder without buttons.
			if(nSelType == RALERT_MSG_SEL_TYPE_OK){							// (○ × × ×)
				builder.setPositiveButton(csContext.getString(R.string.rlib_str_kakunin),onClickEvent);
			}
			else if(nSelType == RALERT_MSG_SEL_TYPE_CANCEL){				// (× ○ × ×)
				builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel),onClickEvent);
			}
			else if(nSelType == RALERT_MSG_SEL_TYPE_OK_CANSEL){				// (○ ○ × ×)
				builder.setPositiveButton(csContext.getString(R.string.rlib_str_kakunin),onClickEvent);
				builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel),onClickEvent);
			}
			else if(nSelType == RALERT_MSG_SEL_TYPE_OK_CANSEL_RETRY){		// (○ ○ ○ ×)
				builder.setPositiveButton(csContext.getString(R.string.rlib_str_kakunin),onClickEvent);
				builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel),onClickEvent);
				// Retry takes the neutral slot, so the listener receives BUTTON_NEUTRAL for it.
				builder.setNeutralButton(csContext.getString(R.string.rlib_str_retry),onClickEvent);
			}
			else if(nSelType == RALERT_MSG_SEL_TYPE_YES_NO){				// (○ ○ × ×)
				builder.setPositiveButton(csContext.getString(R.string.rlib_str_yes),onClickEvent);
				builder.setNegativeButton(csContext.getString(R.string.rlib_str_no),onClickEvent);
			}
			else if(nSelType == RALERT_MSG_SEL_TYPE_DELETE_CANCEL){			// 削除 キャンセル
				builder.setPositiveButton(csContext.getString(R.string.rlib_str_delete),onClickEvent);
				builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel),onClickEvent);
			}
			else if(nSelType == RALERT_MSG_SEL_TYPE_APP_END)				// アプリ終了 キャンセル
			{
				builder.setPositiveButton(csContext.getString(R.string.rlib_str_app_end),onClickEvent);
				builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel),onClickEvent);
			}
	}
	/********************************************************************/
	/**
	 * アラートメッセージボックスを表示
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] strTitle			タイトル
	 * @param	[in] nSelType			選択枝タイプ
	 * @param	[in] nIconResID			アイコンのリソースID
	 * @param	[in] onClickEvent		ボタンクリック後の動作を設定する、リスナーの参照先
	 *
	 **/
	/********************************************************************/
	public static void RDispMessageBox(Context csContext,String strMsg , String strTitle,int nSelType,int nIconResID,OnClickListener onClickEvent){


		// Each call builds and shows a new dialog and keeps no reference to it. The caller can
		// reach it only through the DialogInterface passed to the listener.
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);

		// A null message or title skips the setter, so that part is simply not shown.
		if(strMsg != null){
			alert.setMessage(strMsg);
		}
		if(strTitle != null){
			alert.setTitle(strTitle);
		}
		// A resource ID of 0 means "no icon", since 0 is never a valid resource ID.
		if(nIconResID != 0){
			alert.setIcon(nIconResID);
		}

		// ボタンの設定
		SetAlertButton(csContext,alert,nSelType,onClickEvent);

		// show() opens a window, so it must run on the UI thread with a Context that can host a
		// window, such as an Activity.
		alert.show();
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg){

		// With a null listener the OK button still closes the dialog, because AlertDialog
		// dismisses itself after a button click.
		RDispMessageBox(csContext,strMsg,null, RALERT_MSG_SEL_TYPE_OK ,0,null);
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] strTitle			タイトル
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg,String strTitle){

		RDispMessageBox(csContext,strMsg,strTitle, RALERT_MSG_SEL_TYPE_OK ,0,null);
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] strTitle			タイトル
	 * @param	[in] nIconResID			アイコンのリソースID
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg ,String strTitle, int nIconResID){

		RDispMessageBox(csContext,strMsg,strTitle, RALERT_MSG_SEL_TYPE_OK,nIconResID,null);
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] nSelType			選択枝タイプ
	 * @param	[in] onClickEvent		選択枝をクリックした時の動作リスナーの参照先
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg,int nSelType,OnClickListener onClickEvent){

		RDispMessageBox(csContext,strMsg,null,nSelType,0,onClickEvent);
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] nSelType			選択枝タイプ
	 * @param	[in] nIconResID			アイコンのリソースID
	 * @param	[in] onClickEvent		選択枝をクリックした時の動作リスナーの参照先
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg,int nSelType,int nIConResID,OnClickListener onClickEvent){

		RDispMessageBox(csContext,strMsg,null,nSelType,nIConResID,onClickEvent);
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] strTitle			タイトル
	 * @param	[in] nSelType			選択枝タイプ
	 * @param	[in] onClickEvent		選択枝をクリックした時の動作リスナーの参照先
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg,String strTitle,int nSelType,OnClickListener onClickEvent){

		RDispMessageBox(csContext,strMsg,strTitle,nSelType,0,onClickEvent);
	}
	/********************************************************************/
	/**
	 * メッセージボックス出力
	 *
	 * @param	[in] context			コンテキスト
	 * @param	[in] strMsg				テキスト
	 * @param	[in] strTitle			タイトル
	 * @param	[in] nSelType			選択枝タイプ
	 * @param	[in] nIconResID			アイコンのリソースID
	 * @param	[in] onClickEvent		選択枝をクリックした時の動作リスナーの参照先
	 *
	 **/
	/********************************************************************/
	public static void RMessageBox(Context csContext,String strMsg,String strTitle,int nSelType,int nIconResID,OnClickListener onClickEvent){

		RDispMessageBox(csContext,strMsg,strTitle,nSelType,nIconResID,onClickEvent);
	}
	/********************************************************************/
	/**
	 * リストダイアログ表示
	 *
	 * @param	[in] csContext 		コンテキストクラス
	 * @param	[in] aryString 		表示文字列配列
	 * @param	[in] strTitle		タイトル
	 * @param	[in] onClickEvent	イベント
	 *
	 * @retval	無し
	 *
	 **/
	/********************************************************************/
	public static void DispListDialog(Context csContext , String[] aryString , String strTitle , OnClickListener onClickEvent){

		// Tapping an item calls the listener with which = item index, then dismisses the dialog.
		new AlertDialog.Builder(csContext)
		.setTitle(strTitle)
		.setItems(aryString,onClickEvent)
		.show();
	}
	/********************************************************************/
	/**
	 * リストダイアログ表示
	 *
	 * @param	[in] csContext 		コンテキストクラス
	 * @param	[in] aryString 		表示文字列配列
	 * @param	[in] strTitle		タイトル
	 * @param	[in] onClickEvent	イベント
	 * @param	[in] onCancelEvent	キャンセルイベント
	 *
	 * @retval	無し
	 *
	 **/
	/********************************************************************/
	public static void DispListDialog(Context csContext , String[] aryString , String strTitle , OnClickListener onClickEvent ,OnCancelListener onCancelEvent){

		// onCancelEvent fires on back key or outside touch only. Choosing an item dismisses rather
		// than cancels, so it does not fire then.
		new AlertDialog.Builder(csContext)
		.setTitle(strTitle)
		.setItems(aryString,onClickEvent)
		.setOnCancelListener(onCancelEvent)
		.show();
	}
	/********************************************************************/
	/**
	 * 配列文字列ダイアログ表示
	 *
	 * @param	[in] csContext 		コンテキストクラス
	 * @param	[in] nArrayResoceID	配列文字列
	 * @param	[in] strTitle		タイトル
	 * @param	[in] onClickEvent	イベント
	 *
	 * @retval	無し
	 *
	 **/
	/********************************************************************/
	public static void DispListDialog(Context csContext , int  nArrayResoceID , String strTitle , OnClickListener onClickEvent){

		// An ID of 0 or below shows nothing and reports nothing to the caller.
		if(nArrayResoceID > 0){
			new AlertDialog.Builder(csContext)
			.setTitle(strTitle)
			.setItems(nArrayResoceID,onClickEvent)
			.show();
		}
	}
	/********************************************************************/
	/**
	 * ラジオボタン付きリストダイアログ
	 *
	 * @param	[in] csContext 			コンテキストクラス
	 * @param	[in] strList 			表示文字列配列
	 * @param	[in] strTitle			タイトル
	 * @param	[in] nDefaultSelIndex	初期選択位置
	 * @param	[in] onClickEvent		イベント
	 *
	 * @retval	無し
	 *
	 **/
	/********************************************************************/
	public static void DispListChoiceDialog(Context csContext , String[] strList , String strTitle ,int nDefaultSelIndex, OnClickListener onClickEvent){

		// An empty array shows nothing. A null array throws here, before any dialog is built.
		if(strList.length > 0)
		{
			AlertDialog.Builder	csAlert =new AlertDialog.Builder(csContext);
			csAlert.setTitle(strTitle);
			// A default index of -1 preselects nothing. Item taps (which = index, 0 or more) and
			// the buttons below (negative BUTTON_ constants) share this listener, so it must check
			// the sign of which. Item taps do not close the dialog.
			csAlert.setSingleChoiceItems(strList,nDefaultSelIndex,onClickEvent);

			// The button set is fixed to OK and Cancel whatever the caller wants.
			SetAlertButton(csContext,csAlert, RALERT_MSG_SEL_TYPE_OK_CANSEL,onClickEvent);
			csAlert.show();
		}
	}
	/********************************************************************/
	/**
	 * EditViewDialog表示
	 *
	 * @param	[in] csContext		コンテキストクラス
	 * @param	[in] strTitle		タイトル
	 * @param	[in] nIconResID		アイコンのリソースID
	 * @param	[in] nSelType		選択枝ボタンタイプ
	 * @param	[in] bCancel		キャンセル、不可フラグ
	 * @param	[in] csEditView		表示エディットビュー
	 * @param	[in] onClickEvent	ボタン選択イベント
	 *
	 * @retval	なし
	 *
	 **/
	/********************************************************************/
	public static void RDispEditViewDialog(Context csContext , String strTitle ,int nIconResID ,int nSelType , boolean bCancel, View csEditView , OnClickListener onClickEvent){

		OnClickListener	csClickListener = null;
		AlertDialog.Builder	csAlert;

		if(onClickEvent != null)
		{
			csClickListener = onClickEvent;
		}
		csAlert =new AlertDialog.Builder(csContext);

		if(nIconResID != 0)
		{
			csAlert.setIcon(nIconResID);
		}
		// With bCancel false, the back key and outside touches no longer close the dialog. If
		// nSelType adds no buttons, the user then has no way to close it.
		csAlert.setCancelable(bCancel);
		csAlert.setTitle(strTitle);
		// setView adds the view to the dialog layout. A view instance already attached to a
		// parent, such as one from an earlier dialog, cannot be passed again as it is.
		csAlert.setView(csEditView);
		// ボタンの設定
		SetAlertButton(csContext,csAlert, nSelType,csClickListener);

		csAlert.show();
	}
	/********************************************************************/
	/**
	 * EditViewDialog表示
	 *
	 * @param	[in] csContext		コンテキストクラス
	 * @param	[in] strTitle		タイトル
	 * @param	[in] nIconResID		アイコンのリソースID
	 * @param	[in] nSelType		選択枝ボタンタイプ
	 * @param	[in] csEditView		表示エディットビュー
	 * @param	[in] onClickEvent	ボタン選択イベント
	 *
	 * @retval	なし
	 *
	 **/
	/********************************************************************/
	public static void RDispEditViewDialog(Context csContext , String strTitle ,int nIconResID ,int nSelType , View csEditView , OnClickListener onClickEvent){

		OnClickListener		csClickListener = null;
		AlertDialog.Builder	csAlert;

		if(onClickEvent != null)
		{
			csClickListener = onClickEvent;
		}

		// This overload leaves cancelable at the builder default, so the dialog can be cancelled.
		csAlert =new AlertDialog.Builder(csContext);
		if(nIconResID != 0)
		{
			csAlert.setIcon(nIconResID);
		}
		csAlert.setTitle(strTitle);
		csAlert.setView(csEditView);
		// ボタンの設定
		SetAlertButton(csContext,csAlert, nSelType,csClickListener);

		csAlert.show();
	}
}
