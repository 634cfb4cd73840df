/*
 * Ignores each incoming event and only logs a warning that breadcrumbs handler registration
 * failed.
 */
package breadcrumbs;

import logging.Logger;

public class BreadcrumbsEventHandler implements EventHandler
{
	@Override
	public void onEvent(Event event)
	{
		Logger.getInstance().warn("Could not register handler for breadcrumbs events.");
	}
}
