package fenlelin.RLib.RUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import fenlelin.RLib.R;

/**
 * Each call builds and shows a new dialog through AlertDialog.Builder. This object itself only
 * supplies the cancelable setting.
 */
public class RAlertDialog extends AlertDialog 
{
	/**
	 * Button layouts for SetAlertButton. NONE, or any value not listed, adds no buttons.
	 */
	public static int RALERT_MSG_SEL_TYPE_NONE 				= 0;
	public static int RALERT_MSG_SEL_TYPE_OK 					= 1;
	public static int RALERT_MSG_SEL_TYPE_CANCEL 				= 2;
	public static int RALERT_MSG_SEL_TYPE_OK_CANSEL 			= 3;
	public static int RALERT_MSG_SEL_TYPE_OK_CANSEL_RETRY 		= 4;
	public static int RALERT_MSG_SEL_TYPE_YES_NO			 	= 5;
	public static int RALERT_MSG_SEL_TYPE_DELETE_CANCEL		 	= 6;
	public static int RALERT_MSG_SEL_TYPE_APP_END			 	= 7;
	
	/**
	 * Applied to every dialog built here. False blocks closing by back key or outside tap.
	 */
	private boolean mbCancelable = true;
	
	public RAlertDialog(Context context) 
	{
		super(context);
	}
	
	public RAlertDialog(Context context, boolean bCancelable)
	{
		super(context);
		// Read each time a dialog is built, so set it before calling any R method.
		mbCancelable = bCancelable;
	}
	
	/**
	 * メッセージボックスを表示
	 * @param csContext 	コンテキスト
	 * @param strMsg		表示メッセージ(ステータスバータイトル)
	 * @return				AlertDialog
	 */
	public Dialog RMessageBox(Context csContext , String strMsg)
	{
		// One confirm button and no title. The listener is null, so tapping the button only closes
		// the dialog.
		return RDispMessageBox(csContext, strMsg ,null ,RALERT_MSG_SEL_TYPE_OK, 0, null);
	}
	
	/**
	 * メッセージボックスを表示
	 * @param csContext 	コンテキスト
	 * @param strMsg		表示メッセージ
	 * @param strTitle		表示タイトル
	 * @return				AlertDialog
	 */
	public Dialog RMessageBox(Context csContext , String strMsg ,String strTitle)
	{
		return RDispMessageBox(csContext, strMsg , strTitle ,RALERT_MSG_SEL_TYPE_OK, 0, null);
	}
	
	/**
	 * メッセージボックスを表示
	 * @param csContext 	コンテキスト
	 * @param strMsg		表示メッセージ
	 * @param strTitle		表示タイトル
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @return				AlertDialog
	 */
	public Dialog RMessageBox(Context csContext , String strMsg ,String strTitle, int nIconResID)
	{
		return RDispMessageBox(csContext, strMsg , strTitle ,RALERT_MSG_SEL_TYPE_OK, nIconResID, null);
	}
	
	/**
	 * メッセージボックスを表示
	 * @param csContext 	コンテキスト
	 * @param strMsg		表示メッセージ
	 * @param nSelType		メッセージの選択肢
	 * @return 				AlertDialog
	 */
	public Dialog RMessageBox(Context csContext , String strMsg , int nSelType)
	{
		// No title. nSelType picks the buttons, all with a null listener, so any of them only
		// closes the dialog.
		return RDispMessageBox(csContext, strMsg ,null , nSelType, 0, null);
	}
	
	/**
	 * メッセージボックスを表示
	 * @param csContext 	コンテキスト
	 * @param strMsg 		表示メッセージ
	 * @param strTitle		表示タイトル
	 * @param nSelType		メッセージの選択肢
	 * @return				AlertDialog
	 */
	public Dialog RMessageBox(Context csContext , String strMsg ,String strTitle,  int nSelType
			, OnClickListener onClickEvent)
	{
		// The same listener receives every button; which is one of the BUTTON_ constants of
		// DialogInterface.
		return RDispMessageBox(csContext, strMsg , strTitle, nSelType, 0, onClickEvent);
	}
	
	/**
	 * メッセージボックスを表示
	 * @param csContext 	コンテキスト
	 * @param strMsg 		表示メッセージ
	 * @param strTitle		表示タイトル
	 * @param nSelType		メッセージの選択肢
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @return				AlertDialog
	 */
	public Dialog RMessageBox(Context csContext , String strMsg ,String strTitle,  int nSelType, int nIconResID
			, OnClickListener onClickEvent)
	{
		return  RDispMessageBox(csContext, strMsg , strTitle, nSelType, nIconResID, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param strList		選択肢リスト
	 * @param strTitle		表示タイトル
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog RChoiceDialog(Context csContext , String[] strList, String strTitle , OnClickListener onClickEvent)
	{
		// Plain list without buttons. Tapping an item passes its index to the listener and closes
		// the dialog.
		return RDispSingleChoiceDialog(csContext, strList, strTitle, 0, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param strList		選択肢リスト
	 * @param strTitle		表示タイトル
	 * @param nResorceID	アイコン・リソースID(R.drawable)
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog RChoiceDialog(Context csContext , String[] strList, String strTitle ,int nResorceID, OnClickListener onClickEvent)
	{
		return RDispSingleChoiceDialog(csContext, strList, strTitle, nResorceID, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param strList		選択肢リスト
	 * @param strTitle		表示タイトル
	 * @param nSelType		選択肢
	 * @param nDefaultSelIndex	選択肢初期インデックス
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog RChoiceDialog(Context csContext , String[] strList, String strTitle , int nSelType, int nDefaultSelIndex
			, OnClickListener onClickEvent)
	{
		// Radio list with buttons from nSelType and no icon.
		return RDispSingleChoiceDialog(csContext, strList, strTitle ,nSelType, 0, nDefaultSelIndex, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param strList		選択肢リスト
	 * @param strTitle		表示タイトル
	 * @param nResorceID	アイコン・リソースID(R.drawable)
	 * @param nSelType		選択肢
	 * @param nDefaultSelIndex	選択肢初期インデックス
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog 
	 */
	public Dialog RChoiceDialog(Context csContext , String[] strList, String strTitle ,int nResorceID ,int nSelType, int nDefaultSelIndex
			, OnClickListener onClickEvent)
	{
		// The internal method takes nSelType before the icon ID, so the two swap places here.
		return RDispSingleChoiceDialog(csContext, strList, strTitle ,nSelType , nResorceID, nDefaultSelIndex, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param nArrayID		string-arrayのリソースID
	 * @param strTitle		表示タイトル
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog RChoiceDialog(Context csContext , int nArrayID, String strTitle , OnClickListener onClickEvent)
	{
		// Same as the String[] list form, with items read from a string-array resource.
		return RDispSingleChoiceDialog(csContext, nArrayID, strTitle, 0, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param nArrayID		string-arrayのリソースID
	 * @param strTitle		表示タイトル
	 * @param nResorceID	アイコン・リソースID(R.drawable)
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog RChoiceDialog(Context csContext , int nArrayID, String strTitle ,int nResorceID, OnClickListener onClickEvent)
	{
		return RDispSingleChoiceDialog(csContext, nArrayID, strTitle, nResorceID, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param nArrayID		string-arrayのリソースID
	 * @param strTitle		表示タイトル
	 * @param nSelType		選択肢
	 * @param nDefaultSelIndex	選択肢初期インデックス
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog RChoiceDialog(Context csContext , int nArrayID, String strTitle , int nSelType, int nDefaultSelIndex
			, OnClickListener onClickEvent)
	{
		return RDispSingleChoiceDialog(csContext, nArrayID, strTitle ,nSelType, 0, nDefaultSelIndex, onClickEvent);
	}
	
	/**
	 * 選択肢ダイアログの表示
	 * @param csContext 	コンテキスト
	 * @param nArrayID		string-arrayのリソースID
	 * @param strTitle		表示タイトル
	 * @param nResorceID	アイコン・リソースID(R.drawable)
	 * @param nSelType		選択肢
	 * @param nDefaultSelIndex	選択肢初期インデックス
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog 
	 */
	public Dialog RChoiceDialog(Context csContext , int nArrayID, String strTitle ,int nResorceID ,int nSelType, int nDefaultSelIndex
			, OnClickListener onClickEvent)
	{
		return RDispSingleChoiceDialog(csContext, nArrayID, strTitle ,nSelType , nResorceID, nDefaultSelIndex, onClickEvent);
	}
	
	/**
	 * EditViewの表示
	 * @param csContext 	コンテキスト
	 * @param strTitle		表示タイトル
	 * @param csEditView	EditTextを含むView または EditText
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog REditViewDialog(Context csContext , String strTitle, int nIconResID
			, int nSelType, View csEditView , OnClickListener onClickEvent)
	{
		// csEditView may be null, leaving only the title and buttons. Reading the typed text is up
		// to onClickEvent.
		return RDispEditViewDialog(csContext, strTitle, nIconResID, nSelType, csEditView, onClickEvent);
	}
	
	/**
	 * EditViewの表示
	 * @param csContext 	コンテキスト
	 * @param strTitle		表示タイトル
	 * @param csEditView	EditTextを含むView または EditText
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	public Dialog REditViewDialog(Context csContext , String strTitle
			, int nSelType, View csEditView , OnClickListener onClickEvent)
	{
		// Same as above, with no icon.
		return RDispEditViewDialog(csContext, strTitle, 0, nSelType, csEditView, onClickEvent);
	}
	
	//------------------------------------------------------------------------------------------------
	// プライベート関数
	//------------------------------------------------------------------------------------------------
	/**
	 * メッセージボックスを表示 (内部関数)
	 * @param csContext 	コンテキスト
	 * @param strMsg 		表示メッセージ
	 * @param strTitle		表示タイトル
	 * @param nSelType		メッセージの選択肢
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @param onClickEvent	ダイアログ選択イベント処理
	 * @return				AlertDialog 
	 */
	private Dialog RDispMessageBox(Context csContext , String strMsg ,String strTitle,  int nSelType, int nIconResID
			, OnClickListener onClickEvent)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);
	    
		// A null message or title, or icon ID 0, is skipped and that part stays unset.
		if(strMsg != null) alert.setMessage(strMsg);
	    if(strTitle != null)alert.setTitle(strTitle);
	    if(nIconResID != 0)alert.setIcon(nIconResID);
	    alert.setCancelable(mbCancelable);
	    
	    // ボタン設定
	    SetAlertButton(csContext, alert, nSelType, onClickEvent);
	  
	    // 表示開始
	    Dialog csDialog = alert.show();
		
	    return csDialog;
	}
	
	/**
	 * 選択肢ダイアログの表示 (内部関数)
	 * @param csContext 	コンテキスト
	 * @param strList		選択肢リスト
	 * @param strTitle		表示タイトル
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog 
	 */
	private Dialog RDispSingleChoiceDialog(Context csContext , String[] strList, String strTitle 
			, int nIconResID, OnClickListener onClickEvent)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);
		
		// Title is set even when null here, unlike the single-choice forms below.
		alert.setTitle(strTitle);
		if(nIconResID != 0)
			alert.setIcon(nIconResID);
		// An item tap closes the dialog; which is the item index.
		alert.setItems(strList, onClickEvent);
		alert.setCancelable(mbCancelable);
		Dialog csDialog = alert.show();
		
		return csDialog;
	}
	
	/**
	 * 選択肢ダイアログの表示 (内部関数)
	 * @param csContext 	コンテキスト
	 * @param nArrayID		string-arrayのリソースID
	 * @param strTitle		表示タイトル
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog 
	 */
	private Dialog RDispSingleChoiceDialog(Context csContext , int nArrayID, String strTitle 
			, int nIconResID, OnClickListener onClickEvent)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);
		
		alert.setTitle(strTitle);
		if(nIconResID != 0)
			alert.setIcon(nIconResID);
		alert.setItems(nArrayID, onClickEvent);
		alert.setCancelable(mbCancelable);
		Dialog csDialog = alert.show();
		
		return csDialog;
	}
	
	/**
	 * 選択肢ダイアログの表示 (内部関数)
	 * @param csContext 	コンテキスト
	 * @param strList		選択肢リスト
	 * @param strTitle		表示タイトル
	 * @param nSelType		選択肢
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @param nDefaultSelIndex	選択肢初期インデックス
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog 
	 */
	private Dialog RDispSingleChoiceDialog(Context csContext , String[] strList, String strTitle , int nSelType
			, int nIconResID, int nDefaultSelIndex, OnClickListener onClickEvent)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);
		
		if(strTitle != null)
			alert.setTitle(strTitle);
		if(nIconResID != 0)
			alert.setIcon(nIconResID);
		
		// Index -1 checks no item. Item taps keep the dialog open, so a button from nSelType is
		// needed to close it unless it is cancelable.
		alert.setSingleChoiceItems(strList, nDefaultSelIndex, onClickEvent);
		alert.setCancelable(mbCancelable);
		// Items and buttons share onClickEvent: which is 0 or more for an item and a negative
		// BUTTON_ constant for a button.
		SetAlertButton(csContext, alert, nSelType, onClickEvent);
		// show() both creates and displays the dialog, so callers get one already on screen.
		Dialog csDialog = alert.show();	
		
		return csDialog;
	}
	
	/**
	 * 選択肢ダイアログの表示 (内部関数)
	 * @param csContext 	コンテキスト
	 * @param nArrayID		string-arrayのリソースID
	 * @param strTitle		表示タイトル
	 * @param nSelType		選択肢
	 * @param nIconResID	アイコン・リソースID(R.drawable)
	 * @param nDefaultSelIndex	選択肢初期インデックス
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog 
	 */
	private Dialog RDispSingleChoiceDialog(Context csContext , int nArrayID, String strTitle , int nSelType
			, int nIconResID, int nDefaultSelIndex, OnClickListener onClickEvent)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);
		
		if(strTitle != null)
			alert.setTitle(strTitle);
		if(nIconResID != 0)
			alert.setIcon(nIconResID);
		
		// Same as the String[] form, with items read from a string-array resource.
		alert.setSingleChoiceItems(nArrayID, nDefaultSelIndex, onClickEvent);
		alert.setCancelable(mbCancelable);
		SetAlertButton(csContext, alert, nSelType, onClickEvent);
		Dialog csDialog = alert.show();	
		
		return csDialog;
	}
	
	/**
	 * EditViewの表示 (内部関数)
	 * @param csContext 	コンテキスト
	 * @param strTitle		表示タイトル
	 * @param csEditView	EditTextを含むView または EditText
	 * @param onClickEvent	選択時イベント
	 * @return				AlertDialog
	 */
	private Dialog RDispEditViewDialog(Context csContext , String strTitle , int nIconResID, int nSelType
			, View csEditView, OnClickListener onClickEvent)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(csContext);
		
		if(nIconResID != 0)
			alert.setIcon(nIconResID);
		if(strTitle != null)
			alert.setTitle(strTitle);
		// A View that already has a parent cannot be added again, so pass a new one for each call.
		if(csEditView != null)
			alert.setView(csEditView);
		
		alert.setCancelable(mbCancelable);
		SetAlertButton(csContext, alert, nSelType, onClickEvent);
		Dialog csDialog = alert.show();	
		
		return csDialog;
	}
	
	/**
	 * アラートボタン追加
	 * @param csContext	コンテキスト
	 * @param builder 	AlertDialog.Builder型
	 * @param nSelType	ボタンタイプ
	 */
	private void SetAlertButton(Context csContext , AlertDialog.Builder builder , int nSelType
			, OnClickListener onClickEvent )
	{
		// Only the listed types add buttons. Button texts come from the library's string
		// resources.
		if(nSelType == RALERT_MSG_SEL_TYPE_OK)
		{
			builder.setPositiveButton(csContext.getString(R.string.rlib_str_kakunin), onClickEvent);
		}
		else if(nSelType == RALERT_MSG_SEL_TYPE_CANCEL)
		{
			builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel), onClickEvent);
		}
		else if(nSelType == RALERT_MSG_SEL_TYPE_OK_CANSEL)
		{
			builder.setPositiveButton(csContext.getString(R.string.rlib_str_kakunin), onClickEvent);
			builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel), onClickEvent);
		}
		else if(nSelType == RALERT_MSG_SEL_TYPE_OK_CANSEL_RETRY)
		{
			builder.setPositiveButton(csContext.getString(R.string.rlib_str_kakunin), onClickEvent);
			builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel), onClickEvent);
			// Retry sits on the neutral button, so its which is BUTTON_NEUTRAL.
			builder.setNeutralButton(csContext.getString(R.string.rlib_str_retry), onClickEvent);
		}
		else if(nSelType == RALERT_MSG_SEL_TYPE_YES_NO)
		{
			builder.setPositiveButton(csContext.getString(R.string.rlib_str_yes), onClickEvent);
			builder.setNegativeButton(csContext.getString(R.string.rlib_str_no), onClickEvent);
		}
		else if(nSelType == RALERT_MSG_SEL_TYPE_DELETE_CANCEL)
		{
			builder.setPositiveButton(csContext.getString(R.string.rlib_str_delete), onClickEvent);
			builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel), onClickEvent);
		}
		else if(nSelType == RALERT_MSG_SEL_TYPE_APP_END)
		{
			builder.setPositiveButton(csContext.getString(R.string.rlib_str_app_end), onClickEvent);
			builder.setNegativeButton(csContext.getString(R.string.rlib_str_cancel), onClickEvent);
		}
	}
}
