package fenlelin.RLib.RChoice.doc;

import android.graphics.Bitmap;

/**
 * storage済image infomation.
 */
public class DocImageInfo
{
	/** name. */
	public String strName  = "";

	/** path. */
	public String strFilePath  = "";

	/** image. */
	public Bitmap bmpImage = null;
}
