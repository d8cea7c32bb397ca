/*
 * Declares three image-type codes, 0 for ON, 1 for OFF and 2 for NEW, and keeps private state: a
 * context, a preferences wrapper, a URL string that starts empty and an image-download task.
 */
package fenlelin.RLib.RIgnis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import fenlelin.RLib.RAsync.RAsyncDownLoadImage;
import fenlelin.RLib.RBase.RBaseAsyncTask;
import fenlelin.RLib.RDeviceManager;
import fenlelin.RLib.RExceptions.RActivityNotFoundException;
import fenlelin.RLib.RHttp.Doc.DocRHttpRequest;
import fenlelin.RLib.RHttp.Doc.DocRHttpResponse;
import fenlelin.RLib.RHttp.RHttpRequest;
import fenlelin.RLib.RIgnis.Doc.DocAppImageInfo;
import fenlelin.RLib.RIgnis.innerLib.RXmlParser;
import fenlelin.RLib.RImageCache;
import fenlelin.RLib.RUtils.RLibPreferences;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RUtils.RPreferences;

/**
 * ”ãˆ’Ž”À”
 */
public class RIgnisAdAppIcon {
	/** ”Ÿˆ */
	public final static int	APP_IMAGE_TYPE_ON	= 0;
	/** OFF */
	public final static int	APP_IMAGE_TYPE_OFF	= 1;
	/** NEW */
	public final static int	APP_IMAGE_TYPE_NEW	= 2;
	
	/**
	 * The context and the preferences wrapper start null, and masyncDownload has no initializer.
	 */
	private Context mcsContext = null;
	private RPreferences mcsRPre = null;
	/** JsonURL */
	private String mstrJsonURL = "";
	/** RAync */
	private RAsyncDownLoadImage masyncDownload;
}
