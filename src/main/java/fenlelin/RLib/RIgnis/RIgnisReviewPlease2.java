/*
 * Shows a full-screen review-request dialog on a launch-count schedule and keeps the user's answer
 * in the preRLibIgnis preferences. ReviewPlease must be called first: it stores the activity and
 * preferences, then decides whether to show the fragment. onCreateDialog builds the dialog through
 * DispDialogReviewPlease, reading the message and store flag back from the saved bundle after
 * recreation. Each button writes the selection key before dismissing, and only the end value stops
 * later calls from counting and showing.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import fenlelin.RLib.R;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPreferences;

public class RIgnisReviewPlease2 extends DialogFragment {

    //初期状態
    private static final int RLIB_IGNIS_REVIEW_SELECT_DISP_DEFAULT = 0;
    //後でに設定
    private static final int RLIB_IGNIS_REVIEW_SELECT_DISP_ATODE = 1;
    //以降表示しないに設定
    private static final int RLIB_IGNIS_REVIEW_SELECT_DISP_END = 2;

    /**
     * Set by ReviewPlease or restored in onCreateDialog; while it is null the dialog is built
     * empty, with no layout or buttons.
     */
    private Activity mcsActivity = null;
    private RPreferences mcsRPre = null;
    private String mstrMsg = "";
    /**
     * When true, the 'する' button opens the Amazon web link instead of the market URI.
     */
    private boolean mbAmazon = false;


    public void SetReviewPleaseMsg(final String strMsg){mstrMsg = strMsg;}
    public void SetAmazonMarketFlag(final boolean bAmazon){mbAmazon = bAmazon;}


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        //再生成された場合は保存した内容を戻す
        if(savedInstanceState != null){
            // Fields of a recreated fragment are lost, so the activity and preferences are rebuilt
            // and the message and flag are read back from the keys written in onSaveInstanceState.
            mcsActivity = getActivity();
            mcsRPre = new RPreferences(mcsActivity, "preRLibIgnis", Context.MODE_PRIVATE);
            mstrMsg = savedInstanceState.getString("review_please_msg", "");
            mbAmazon = savedInstanceState.getBoolean("amazon_market_flag");
        }
        return DispDialogReviewPlease();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("review_please_msg", mstrMsg);
        outState.putBoolean("amazon_market_flag", mbAmazon);
    }

    /**
     * レビュー誘導用表示を行う為にこれを呼び出す
     * @param csActivity アクティビティ
     * @param fm フラグメントマネージャー
     * @param strTag タグ情報
     */
    public void ReviewPlease(final Activity csActivity,
                             final FragmentManager fm,
                             final String strTag){
        // Must be set before show so that DispDialogReviewPlease finds the activity and
        // preferences.
        mcsActivity = csActivity;
        mcsRPre = new RPreferences(mcsActivity,
                "preRLibIgnis",
                Context.MODE_PRIVATE);

        //レビュー済であれば表示しない
        if(mcsRPre.GetPreferencesInt("pre_key_ignis_review_select",RIgnisReviewPlease2.RLIB_IGNIS_REVIEW_SELECT_DISP_DEFAULT)
                == RIgnisReviewPlease2.RLIB_IGNIS_REVIEW_SELECT_DISP_END){
            return;
        }

        // The dialog shows when the incremented count leaves remainder 3 modulo 5: a stored 2
        // becomes 3 and shows, then 8, 13 and so on. When offline at such a count nothing is
        // stored, so the next call reaches the same count and tries again.
        int nKidouCount = mcsRPre.GetPreferencesInt("pre_key_ignis_review_kidou_count",0);
        nKidouCount++;

        //5回の起動で表示
        if(nKidouCount % 5 == 3) {
            //インターネット接続できなければ表示しない
            if(RDeviceManager.isNetWorkConnected(mcsActivity)){
                //表示
                this.show(fm, strTag);
                //起動回数の更新
                mcsRPre.SetPreferencesInt("pre_key_ignis_review_kidou_count", nKidouCount);
            }

        }else{
            //起動回数の更新
            mcsRPre.SetPreferencesInt("pre_key_ignis_review_kidou_count", nKidouCount);
        }
    }

    /**
     * レビュー誘導ダイアログ画面
     */
    private Dialog DispDialogReviewPlease(){
        // Without an activity this bare themed dialog is returned with no content or listeners.
        Dialog dialog = new Dialog(getActivity(),R.style.MyDialogTheme);
        if( mcsActivity != null) {
            // The title feature has to be requested before setContentView, otherwise Android
            // throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.r_view_dapan_review);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Together with setCancelable on the fragment, back presses and outside taps cannot
            // close the dialog; only the three buttons do.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog){
                }
            });
            this.setCancelable(false);

            // The resolved default stays in the field, so onSaveInstanceState saves the text
            // actually shown.
            if(mstrMsg.isEmpty()){
                mstrMsg = mcsActivity.getString(R.string.review_please_msg);
            }

            //フォントの読み込み
            ((TextView)dialog.findViewById(R.id.tvReviewplaease)).setTypeface(
                    Typeface.createFromAsset(getActivity().getAssets(),"fonts/APJapanesefontF.ttf"));

            //文字列の設定
            ((TextView)dialog.findViewById(R.id.tvReviewplaease)).setText(mstrMsg);


            //『する』ボタン
            dialog.findViewById(R.id.ivSuru).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store page for this app's own package name, then marks the prompt
                    // as finished.
                    if(!mbAmazon) {
                        ROtherIntent.ExecIntentBrowser(mcsActivity, "market://details?id=" + mcsActivity.getPackageName());
                    }else{
                        ROtherIntent.ExecIntentBrowser(mcsActivity, "http://www.amazon.com/gp/mas/dl/android?p=" + mcsActivity.getPackageName());
                    }
                    //レビューを行ったのでこれ以降表示しない
                    mcsRPre.SetPreferencesInt("pre_key_ignis_review_select",RIgnisReviewPlease2.RLIB_IGNIS_REVIEW_SELECT_DISP_END);
                    dismiss();
                }
            });
            //『行かない』ボタン
            dialog.findViewById(R.id.ivIgoSinai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //これ以降表示しない
                    mcsRPre.SetPreferencesInt("pre_key_ignis_review_select",RIgnisReviewPlease2.RLIB_IGNIS_REVIEW_SELECT_DISP_END);
                    dismiss();
                }
            });
            //『後で』ボタン
            dialog.findViewById(R.id.ivAtode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The later value does not stop future prompts, because ReviewPlease only
                    // checks for the end value.
                    mcsRPre.SetPreferencesInt("pre_key_ignis_review_select",RIgnisReviewPlease2.RLIB_IGNIS_REVIEW_SELECT_DISP_ATODE);
                    dismiss();
                }
            });
        }
        return dialog;

    }



}
