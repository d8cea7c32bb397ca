/*
 * Wraps any caught Throwable as the library's RException, so it gets the toast and dialog error
 * display.
 */
package fenlelin.RLib.RExceptions;

public class RActivityNotFoundException extends RException
{
	private static final long serialVersionUID = 1L;

	/**コンストラクタ
	 * @param no_such_activity
	 */
	public RActivityNotFoundException(Throwable no_such_activity)
	{
		super(no_such_activity);
	}
	
}
