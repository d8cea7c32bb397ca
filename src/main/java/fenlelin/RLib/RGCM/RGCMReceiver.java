package fenlelin.RLib.RGCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**BroadCastReceiverからIntentServiceを呼び出すためのレシーバー
 * <br>AndroidManifest.xml上でReceiverを登録する
 */
public final class RGCMReceiver extends GCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		// This must match the service's full class name. Renaming or moving RGCMIntentService
		// requires changing this string.
		return getDefaultIntentServiceClassName(context);
	}
	
	/**
	 * Gets the class name for the intent service.
	 *
	 * This is always fenlelin.RLib.RGCM.RGCMIntentService
	 */
	static final String getDefaultIntentServiceClassName(Context context)
	{
		//fenlelin.RLib.RGCM.RGCMIntentServiceクラスを指定
		String className = "fenlelin.RLib.RGCM.RGCMIntentService";
		return className;
	}
}
