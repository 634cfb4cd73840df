/*
 * Lets implementers react to configuration changes; the default does nothing, so overriding is
 * optional.
 */
package plugin;

import android.content.res.Configuration;

public interface ConfigurationListener
{
	default void onConfigurationChanged(Configuration newConfig)
	{
		// NOP
	}
}
