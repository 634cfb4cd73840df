/*
 * A FutureTask around the Callable; get waits for and returns its result.
 */
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class LiveResult<T> extends FutureTask<T>
{
	public LiveResult(Callable<T> work)
	{
		super(work);
	}
}
