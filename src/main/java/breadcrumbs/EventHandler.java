/*
 * A callback that receives Event objects through onEvent.
 */
package breadcrumbs;

public interface EventHandler
{
	void onEvent(Event event);
}
