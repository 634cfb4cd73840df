/*
 * An empty interface: implementing it adds a type but no methods.
 */
package host;

public interface ActivityHolder
{
}
