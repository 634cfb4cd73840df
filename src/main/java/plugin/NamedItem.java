/*
 * Anything that reports its name as a String.
 */
package plugin;

public interface NamedItem
{
	String getName();
}
