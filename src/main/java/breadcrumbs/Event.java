/*
 * An empty event object, passed to EventHandler.onEvent.
 */
package breadcrumbs;

public class Event
{
}
