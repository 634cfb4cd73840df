/*
 * Binder interface for asking a remote service for install referrer data, returned as a Bundle.
 * Stub.asInterface returns the local object when the binder has one under the descriptor.
 * Otherwise it wraps the binder in a Proxy. The Proxy writes the params Bundle into a Parcel,
 * transacts, and reads the reply Bundle.
 */
package referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.ParcelUtils;
import binder.RemoteProxyBase;
import binder.RemoteStubBase;

public interface InstallReferrerService extends IInterface
{
	Bundle getInstallReferrer(Bundle params) throws RemoteException;

	abstract class Stub extends RemoteStubBase implements InstallReferrerService
	{
		public static InstallReferrerService asInterface(IBinder binder)
		{
			// A null binder yields null rather than a Proxy.
			if(binder == null)
				return null;

			// This descriptor must match the one passed to Proxy, so that local and remote lookups
			// agree.
			IInterface iface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");

			if(iface instanceof InstallReferrerService)
			{
				return (InstallReferrerService)iface;
			}
			else
			{
				return new Proxy(binder);
			}

		}


		public static class Proxy extends RemoteProxyBase implements InstallReferrerService
		{
			Proxy(IBinder binder)
			{
				super(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
			}


			@Override
			public final Bundle getInstallReferrer(Bundle params) throws RemoteException
			{
				Parcel data = obtainParcel();

				ParcelUtils.writeTo(data, params);

				// A RemoteException from the transaction propagates to the caller before the reply
				// is read.
				Parcel reply = transact(data);
				Bundle ret = ParcelUtils.readFrom(reply, Bundle.CREATOR);

				reply.recycle();

				return ret;
			}
		}
	}
}
