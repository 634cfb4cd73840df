/*
 * Optional creation and destruction hooks; onCreate receives the LifecycleOwner, and both do
 * nothing by default.
 */
package plugin;

import androidx.lifecycle.LifecycleOwner;

public interface LifecycleModule
{
	default void onCreate(LifecycleOwner lifecycle)
	{
		// NOP
	}

	default void onDestroy()
	{
		// NOP
	}
}
