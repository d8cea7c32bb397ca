/*
 * A full-screen, non-cancellable DialogFragment that shows a downloaded info image. DispInfoDialog
 * stores the image URL, link type and link URL, then shows the fragment, and onCreateDialog builds
 * the window. These three strings go into the saved-state Bundle and are restored when the
 * fragment is recreated. Tapping the image or the look button opens the link in a browser when the
 * type is "promo". Every one of the three buttons clears "pre_key_info_dialog_disp_flag" in
 * "preRLibIgnis" and dismisses. The image is fetched through a support Loader, which is destroyed
 * once it finishes.
 */
package fenlelin.RLib.RIgnis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import fenlelin.RLib.R;
import fenlelin.RLib.RCallBack.RImageDownloaderCallback;
import fenlelin.RLib.RFilePath2;
import fenlelin.RLib.RUtils.RGenerateID;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPreferences;

public class RIgnisInfoDialog extends DialogFragment
{
	private FragmentActivity csActivity = null;
	private RPreferences mcsRPre = null;

	private static final int RLIB_DISP_TYPE_IMAGE = 0;

	private int mnDispType = RLIB_DISP_TYPE_IMAGE;
	private String mstrImageURL = "";
	private String mstrLinkType = "";
	private String mstrLinkURL = "";

	public void DispInfoDialog(
			FragmentActivity csActivity
			, String strImageURL
			, String strLinkType
			, String strLinkURL)
	{
		this.DispDialog(csActivity, strImageURL, strLinkType, strLinkURL, RLIB_DISP_TYPE_IMAGE);
	}

	public void DispInfoDialog(
			FragmentActivity csActivity
			, String strImageURL
			, String strLinkType
			, String strLinkURL
			, int nDispType)
	{
		this.DispDialog(csActivity, strImageURL, strLinkType, strLinkURL, nDispType);
	}

	private void DispDialog(
			FragmentActivity csActivity
			, String strImageURL
			, String strLinkType
			, String strLinkURL
			, int nDispType)
	{
		this.csActivity		= csActivity;
		this.mcsRPre		= new RPreferences(this.csActivity, "preRLibIgnis", Context.MODE_PRIVATE);
		this.mstrImageURL	= strImageURL;
		this.mstrLinkType	= strLinkType;
		this.mstrLinkURL	= strLinkURL;

		// The tag lets the fragment manager find this fragment again after recreation.
		this.show(this.csActivity.getSupportFragmentManager(), "ignis_info_dialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// 再生成された場合は保存した内容を戻す
		if (savedInstanceState != null)
		{
			// Instance fields are lost on recreation, so the activity is taken from the fragment
			// and the strings from the Bundle.
			this.csActivity		= this.getActivity();
			this.mstrImageURL	= savedInstanceState.getString("info_image_url");
			this.mstrLinkType	= savedInstanceState.getString("info_link_type");
			this.mstrLinkURL	= savedInstanceState.getString("info_link_url");
		}
		// Only the image display type builds a dialog. Any other mnDispType value returns null.
		return (this.mnDispType == RLIB_DISP_TYPE_IMAGE) ? CreateImageInfoDialog() : null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("info_image_url", this.mstrImageURL);
		outState.putString("info_link_type", this.mstrLinkType);
		outState.putString("info_link_url", this.mstrLinkURL);
	}

	public static String GetInfoImagePath(Context context)
	{
		// The download cache directory for info images, under the app's files directory.
		return RFilePath2.getFilesDirPath(context) + "/image";
	}

	private Dialog CreateImageInfoDialog()
	{
		Dialog dialog = new Dialog(this.getActivity(), R.style.MyDialogTheme);

		// Without an activity the dialog is returned empty, with no layout or buttons.
		if (csActivity != null)
		{
			// Android requires requestFeature to run before setContentView, so this order must
			// stay.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					  WindowManager.LayoutParams.FLAG_FULLSCREEN
					, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			dialog.setContentView(R.layout.r_view_info_dialog_image);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// DialogFragment applies its own cancelable flag to the dialog, so both are set. Back
			// and outside taps then cannot close it, leaving the buttons as the only way out.
			dialog.setCancelable(false);
			this.setCancelable(false);

			// A fresh ID keeps this loader apart from others in the activity, and the callback
			// uses the same ID to destroy it.
			int nLoaderID = RGenerateID.generateId();
			csActivity.getSupportLoaderManager().initLoader(
					  nLoaderID
					, null
					, new ImageDownloaderCallback(
							  csActivity.getApplicationContext()
							, nLoaderID
							, (ImageView) dialog.findViewById(R.id.ivInfoImage)
							, null
							, 1
							, mstrImageURL
							, GetInfoImagePath(this.csActivity)));

			dialog.findViewById(R.id.ivCancel).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DialogFinishProcess();
						}
					});
			dialog.findViewById(R.id.ivInfoImage).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Other link types only close the dialog.
							if (mstrLinkType.equals("promo"))
								ROtherIntent.ExecIntentBrowser(csActivity, mstrLinkURL);
							DialogFinishProcess();
						}
					});
			dialog.findViewById(R.id.ivLook).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (mstrLinkType.equals("promo"))
								ROtherIntent.ExecIntentBrowser(csActivity, mstrLinkURL);
							DialogFinishProcess();
						}
					});
		}

		return dialog;
	}

	private void DialogFinishProcess()
	{
		// Every close path goes through here, so the flag is stored false however the user leaves.
		new RPreferences(this.csActivity, "preRLibIgnis", Context.MODE_PRIVATE).SetPreferencesBoolean(
				"pre_key_info_dialog_disp_flag"
				, false);
		this.dismiss();
	}

	private class ImageDownloaderCallback extends RImageDownloaderCallback
	{
		private int mnLoaderID = 0;
		
		public ImageDownloaderCallback(
				Context							csContext
				, int							nLoaderID
				, ImageView						iv
				, ProgressBar					pb
				, int							nCacheMode
				, String						strImageURL
				, String						strDirPath)
		{
			super(csContext, iv, pb, nCacheMode, strImageURL, strDirPath);
			mnLoaderID = nLoaderID;
		}
		@Override
		public void onLoadFinished(Loader<Bitmap> loader, Bitmap bmp)
		{
			super.onLoadFinished(loader, bmp);

			// Removing the finished loader stops the manager from keeping it, or redelivering it,
			// for the activity's lifetime.
			if (csActivity != null)
				csActivity.getSupportLoaderManager().destroyLoader(mnLoaderID);
		}
	};
}
