/*
 * Keeps bitmaps in one process-wide LRU cache whose size is counted in bytes.
 */
package fenlelin.RLib;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 画像のメモリキャッシュ
 */
public class RImageCache
{
	/**
	 * The limit is an eighth of the maximum heap, and sizeOf counts row bytes times height, so a
	 * 100x100 ARGB_8888 bitmap costs 40000 bytes.
	 */
	private static LruCache<String, Bitmap> mcsCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String strKey, Bitmap csBitmap)
		{
			return csBitmap.getRowBytes() * csBitmap.getHeight();
		}
	};

	/**
	 * キャッシュから取得
	 */
	public static Bitmap getImage(String strKey)
	{
		return mcsCache.get(strKey);
	}

	/**
	 * キャッシュに登録
	 */
	public static void setImage(String strKey, Bitmap csBitmap)
	{
		// 呼び出し元がrecycleしても使えるようにコピーを保持する
		mcsCache.put(strKey, csBitmap.copy(csBitmap.getConfig(), false));
	}
}
