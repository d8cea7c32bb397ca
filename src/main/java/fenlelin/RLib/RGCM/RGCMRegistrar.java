package fenlelin.RLib.RGCM;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import org.apache.http.HttpStatus;

import fenlelin.RLib.RBase.RBaseAsyncTask;
import fenlelin.RLib.RUtils.RAppManager;

/**GCMの登録を行うクラス
 */
public class RGCMRegistrar
{
	private RBaseAsyncTask<Void, Void, Void> mRegisterTask = null; 
	
	/**GoogleCloudMessagingの登録を行う
	 * @param csAppContext
	 * @param strURL	サーバへの登録URL
	 * @param strSenderID GCMのプロジェクトID
	 */
	public void RGCMReg(Context csAppContext, final String strURL, String strSenderID)
	{
	    try {
            GCMRegistrar.checkDevice(csAppContext);
            GCMRegistrar.checkManifest(csAppContext);

            if (strSenderID.length() == 0)
            {
            	//ここでエラー通知
            	Log.e(RGCMIntentService.TAG, "GCM SenderID No input");
            }

            //GCMID登録
            final String regId = GCMRegistrar.getRegistrationId(csAppContext);

            // An empty ID means the device is not yet registered with GCM. The result arrives
            // later in RGCMIntentService.onRegistered, which posts to the server itself.
            if (regId.equals(""))
            {
                // Automatically registers application on startup.
                GCMRegistrar.register(csAppContext, strSenderID);

            } 
            else 
            {
                // Device is already registered on GCM, check server.
                if (!GCMRegistrar.isRegisteredOnServer(csAppContext))
                {
	                // Try to register again, but not in the UI thread.
	                // It's also necessary to cancel the thread onDestroy(),
	                // hence the use of AsyncTask instead of a raw thread.
                    final Context context = csAppContext;
                    mRegisterTask = new RBaseAsyncTask<Void, Void, Void>() 
                    {
                        @Override
                        protected Void doInBackground(Void... params) 
                        {
                            // Runs off the UI thread because ServerRegister makes a network
                            // request.
                            boolean registered =
                                    ServerRegister(context, strURL, regId);
                             //At this point all attempts to register with the app                              
                             //server failed, so we need to unregister the device
                             //from GCM - the app will try to register again when it
                             //is restarted. Note that GCM will send an
                             //unregistered callback upon completion, but
                             //GCMIntentService.onUnregistered() will ignore it.
                       	
                            //失敗したので一度GCMの登録解除
                            if (!registered) GCMRegistrar.unregister(context);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) 
                        {
                            // Cleared so that onDestroy does not cancel a task that has already
                            // finished.
                            mRegisterTask = null;
                        }
                    };
                    mRegisterTask.execute(null, null, null);
                }
            }
        } 
        catch (Exception e)
        {
        	// Exceptions from checkDevice and checkManifest land here, for example on a device
        	// without GCM support. The toast appears only in debuggable builds.
        	if (RAppManager.IsDebuggable(csAppContext))
	        {
	            Toast.makeText(csAppContext, "GCMの登録に失敗。Manifest確認必要", Toast.LENGTH_SHORT).show();
	        }
	
	        Log.v(RGCMIntentService.TAG, "GCM Not Support Exception");
        }		
	}
	
    /**GCMを破棄する
     * @param csAppContext
     */
    public void onDestroy(Context csAppContext)
    {
        if (mRegisterTask != null) {
        	mRegisterTask.cancel(true);
        }
        // Cancels any pending server registration before GCMRegistrar releases its resources.
        GCMRegistrar.onDestroy(csAppContext);
    }
    
    /**サーバーにGCMへの登録を行う
     * @param context
     * @param strURL
     * @param regId
     * @return
     */
    public static boolean ServerRegister(Context context, String strURL, String regId)
    {
    	RGCMHttpRequest rgcm = new RGCMHttpRequest();

    	boolean bResult = false;
		//アプリサーバーに登録
		int nRespons = rgcm.PostGCMRegAPI(context, strURL, regId);
		// Only 201 Created marks the device as registered on the server. Any other code, including
		// the 401 default, returns false.
		if (HttpStatus.SC_CREATED == nRespons)
		{
			//登録完了をマーク  
			GCMRegistrar.setRegisteredOnServer(context, true);
			bResult = true;
		}
		
        String message = "registering device (regId = "
                + regId;
        message += " : response = " + nRespons + ")";
        Log.i(RGCMIntentService.TAG, message);

    	return bResult;
    }
    
    
    /**サーバーからGCMの登録解除を行う
     * @param context
     * @param regId
     */
    public static void ServerUnregister(Context context, String regId) {
        String message = "unregistering device (regId = " + regId + ")";

        Log.i(RGCMIntentService.TAG, message);
    }    
}
