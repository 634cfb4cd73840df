/*
 * Picks the immutable PendingIntent flag once, when the class loads, and passes broadcast requests
 * straight to PendingIntent.
 */
package compat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentCompat
{
	/**
	 * Zero on platforms before S that are not S-or-later previews, so OR-ing it into flags changes
	 * nothing there.
	 */
	public static final int IMMUTABLE_FLAG;

	static
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			IMMUTABLE_FLAG = PendingIntent.FLAG_IMMUTABLE;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			String codename = Build.VERSION.CODENAME;

			// preview builds of API 31 report a single-letter codename
			if(codename.length() == 1 && codename.charAt(0) >= 'S' && codename.charAt(0) <= 'Z')
				IMMUTABLE_FLAG = PendingIntent.FLAG_IMMUTABLE;
			else
				IMMUTABLE_FLAG = 0;
		}
		else
		{
			IMMUTABLE_FLAG = 0;
		}
	}


	public static PendingIntent getBroadcast(Context context, int callerId, Intent intent, int flags)
	{
		// Flags are passed unchanged, so callers must add IMMUTABLE_FLAG themselves.
		return PendingIntent.getBroadcast(context, callerId, intent, flags);
	}
}
