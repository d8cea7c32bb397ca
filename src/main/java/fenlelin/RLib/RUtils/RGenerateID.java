/*
 * Hands out process-wide int IDs 1, 2, 3 and onward, one per call, from an atomic counter.
 */
package fenlelin.RLib.RUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ID生成（ローダーIDなど）
 */
public class RGenerateID
{
	private static final AtomicInteger mnNextID = new AtomicInteger(1);

	/**
	 * 新しいIDを取得
	 */
	public static int generateId()
	{
		return mnNextID.getAndIncrement();
	}
}
