/*
 * Asks the user to rate the app through an AlertDialog, keeping its state in the "preRLibIgnis"
 * preferences. Choosing review or no-thanks stores END, which stops both ReviewPlease and
 * ReviewPleaseEveryTime. Choosing later stores ATODE, which neither method checks. ReviewPlease
 * counts calls and asks on counts 3, 8, 13 and so on. ReviewPleaseEveryTime asks on each call
 * while online. Setters override the message and button texts, and empty values fall back to
 * string resources.
 */
package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;

import fenlelin.RLib.R;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPreferences;

public class RIgnisReviewPlease
{
	private Activity mcsActivity = null;
	private RPreferences mcsRPre = null;
	private String mstrMsg = "";
	private boolean mbAmazon = false;
	private String mstrReviewText = "";
	private String mstrNoThanksText = "";
	private String mstrLaterText = "";

	private static final int RLIB_IGNIS_REVIEW_SELECT_DISP_DEFAULT = 0;
	private static final int RLIB_IGNIS_REVIEW_SELECT_DISP_ATODE = 1;
	private static final int RLIB_IGNIS_REVIEW_SELECT_DISP_END = 2;

	public RIgnisReviewPlease(Activity csActivity)
	{
		this.mcsActivity = csActivity;
		this.mcsRPre = new RPreferences(
				this.mcsActivity, "preRLibIgnis", Context.MODE_PRIVATE);
	}

	/**
	 * AQuery fetches the image into a throwaway ImageView with memory caching on and file caching
	 * off, so a later display can reuse it.
	 */
	public void PreLoadImage(Activity csActivity, String strURL)
	{
		AQuery aq = new AQuery(csActivity);
		ImageView iv = new ImageView(csActivity);
		
		aq.id(iv).image(strURL, true, false);
	}

	public void SetReveiwPleaseImage(String strURL)
	{

	}

	public void SetReviewPleaseMsg(String strMsg)
	{
		this.mstrMsg = strMsg;
	}

	public void SetAmazonMarketFlag(boolean bAmazon)
	{
		this.mbAmazon = bAmazon;
	}

	public void SetReviewButtonText(String strText)
	{
		this.mstrReviewText = strText;
	}

	public void SetNoThanksButtonText(String strText)
	{
		this.mstrNoThanksText = strText;
	}

	public void SetLaterButtonText(String strText)
	{
		this.mstrLaterText = strText;
	}

	public void ReviewPlease()
	{
		if (this.mcsRPre.GetPreferencesInt(
				"pre_key_ignis_review_select"
				, RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_DEFAULT)
				!= RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_END)
		{
			int nKidouCount = this.mcsRPre.GetPreferencesInt(
					"pre_key_ignis_review_kidou_count", 0);

			// For example, a stored 2 becomes 3, and 3 % 5 == 3, so the dialog is shown.
			nKidouCount++;

			if (nKidouCount % 5 == 3)
			{
				if (RDeviceManager.isNetWorkConnected(this.mcsActivity))
				{
					this.DispDialogReviewPlease();

					// When offline at a showing count, nothing is saved. The next call recomputes
					// the same count and tries again.
					this.mcsRPre.SetPreferencesInt("pre_key_ignis_review_kidou_count", nKidouCount);
				}
			}
			else
			{
				this.mcsRPre.SetPreferencesInt("pre_key_ignis_review_kidou_count", nKidouCount);
			}
		}
	}

	public void ReviewPleaseEveryTime()
	{
		if (this.mcsRPre.GetPreferencesInt(
				"pre_key_ignis_review_select"
				, RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_DEFAULT)
				!= RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_END)
		{
			if (RDeviceManager.isNetWorkConnected(this.mcsActivity))
			{
				this.DispDialogReviewPlease();
			}
		}
	}

	private void DispDialogReviewPlease()
	{
		DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The Amazon flag picks the Amazon store link, otherwise the Play Store market:
				// URI.
				if (which == DialogInterface.BUTTON_POSITIVE) // 協力する
				{
					if (!mbAmazon)
						ROtherIntent.ExecIntentBrowser(
								mcsActivity, "market://details?id=" + mcsActivity.getPackageName());
					else
						ROtherIntent.ExecIntentBrowser(
								mcsActivity, "http://www.amazon.com/gp/mas/dl/android?p=" + mcsActivity.getPackageName());

					mcsRPre.SetPreferencesInt(
							"pre_key_ignis_review_select"
							, RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_END);
				}
				else if (which == DialogInterface.BUTTON_NEGATIVE) // あとで
				{
					mcsRPre.SetPreferencesInt(
							"pre_key_ignis_review_select"
							, RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_ATODE);
				}
				else if (which == DialogInterface.BUTTON_NEUTRAL) // 表示しない
				{
					mcsRPre.SetPreferencesInt(
							"pre_key_ignis_review_select"
							, RIgnisReviewPlease.RLIB_IGNIS_REVIEW_SELECT_DISP_END);
				}
			}
		};

		// Defaults are filled in the first time the dialog is built and then stay on this
		// instance.
		if (this.mstrMsg.length() == 0)
			this.mstrMsg = mcsActivity.getString(R.string.review_please_msg);
		
		if (TextUtils.isEmpty(this.mstrReviewText))
 			this.mstrReviewText = mcsActivity.getString(R.string.rlib_str_kyouryoku_suru);
 		
 		if (TextUtils.isEmpty(this.mstrLaterText))
 			this.mstrLaterText = mcsActivity.getString(R.string.rlib_str_atode);
 		
 		if (TextUtils.isEmpty(this.mstrNoThanksText))
 			this.mstrNoThanksText = mcsActivity.getString(R.string.rlib_str_igo_hyoujisinai);

		AlertDialog.Builder alert = new AlertDialog.Builder(this.mcsActivity);
		alert.setMessage(this.mstrMsg);
		alert.setTitle(this.mcsActivity.getString(R.string.review_please_title));
		// Not cancellable, so the dialog closes only through one of the three buttons and their
		// listener.
		alert.setCancelable(false);
		alert.setPositiveButton(this.mstrReviewText, clicklistener);
		alert.setNegativeButton(this.mstrLaterText, clicklistener);
		alert.setNeutralButton(this.mstrNoThanksText, clicklistener);
		alert.show();
	}
}
