/*
 * Gives callers an Activity through one getter.
 */
package plugin;

import android.app.Activity;

public interface ActivityProvider
{
	Activity getActivity();
}
