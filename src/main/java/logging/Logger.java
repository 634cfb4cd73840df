/*
 * One shared instance writes warnings to the Android log under the tag "Logger".
 */
package logging;

import android.util.Log;

public class Logger
{
	private static final Logger INSTANCE = new Logger();


	public static Logger getInstance()
	{
		return INSTANCE;
	}


	public void warn(String message)
	{
		Log.w("Logger", message);
	}
}
