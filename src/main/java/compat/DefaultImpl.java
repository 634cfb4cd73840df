/*
 * A Provider that keeps another Provider given to it as delegate.
 */
package compat;

public class DefaultImpl implements Provider
{
	private final Provider delegate;


	public DefaultImpl(Provider delegate)
	{
		this.delegate = delegate;
	}
}
