/*
 * Receives activity results, with their request and result codes, and new intents delivered to an
 * activity.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultListener {
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	void onNewIntent(Intent intent);
}
