/*
 * Base for Binder stubs; asBinder returns the stub itself, being the Binder.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class RemoteStubBase extends Binder implements IInterface
{
	@Override
	public IBinder asBinder()
	{
		return this;
	}
}
