/*
 * Supplies one shared Provider, which starts as a DefaultImpl built with null.
 */
package compat;

public final class DefaultHolder
{
	private static final Provider DEFAULT = new DefaultImpl(null);
	private static volatile Provider instance = DEFAULT;

	public static Provider getInstance()
	{
		return instance;
	}
}
