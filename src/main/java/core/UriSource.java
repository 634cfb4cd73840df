/*
 * Holds a single name string, fixed when constructed.
 */
package core;

public class UriSource
{
	public final String name;


	public UriSource(String name)
	{
		this.name = name;
	}
}
