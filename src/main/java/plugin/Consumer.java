/*
 * Generic callback that takes one value and returns nothing.
 */
package plugin;

public interface Consumer<T>
{
	void apply(T value);
}
