/*
 * Callbacks for when the host is resumed, paused or destroyed.
 */
package plugin;

public interface LifecycleListener
{
	void onHostDestroy();
	void onHostResume();
	void onHostPause();
}
