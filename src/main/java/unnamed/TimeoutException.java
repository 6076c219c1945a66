/*
 * Checked exception for network timeouts, whose message is always the same fixed text.
 */
package unnamed;

/*
 * 网络连接超时
 */
final class TimeoutException extends Exception 
{

	public final String getMessage() 
	{
		return "网络连接超时了";
	}

}
