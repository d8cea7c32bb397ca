/*
 * Returns a random int from nMin to nMax inclusive, with the maximum given first, so (6, 1) gives
 * 1 to 6.
 */
package fenlelin.RLib;

import java.util.Random;

/**
 * 計算
 */
public class RMath
{
	/**
	 * min以上max以下の乱数
	 */
	public static int GetRandamInt(int nMax, int nMin)
	{
		return new Random().nextInt(nMax - nMin + 1) + nMin;
	}
}
