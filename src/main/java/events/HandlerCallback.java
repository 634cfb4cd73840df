/*
 * An empty interface: it declares no methods, so implementers gain only the type.
 */
package events;

public interface HandlerCallback
{
}
