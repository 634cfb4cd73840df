/*
 * Returns its argument, throwing a message-less NullPointerException when it is null.
 */
package util;

public final class Checks
{
	public static <T> T checkNotNull(T ref)
	{
		if(ref == null)
			throw new NullPointerException();

		return ref;
	}
}
