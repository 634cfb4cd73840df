/*
 * Client side of a Binder interface: obtainParcel starts each request with the interface token,
 * then transact sends it under FIRST_CALL_TRANSACTION and rethrows any exception the remote side
 * wrote into the reply.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxyBase implements IInterface
{
	private final IBinder remote;
	private final String descriptor;


	protected RemoteProxyBase(IBinder remote, String descriptor)
	{
		this.remote = remote;
		this.descriptor = descriptor;
	}


	@Override
	public IBinder asBinder()
	{
		return remote;
	}


	protected Parcel obtainParcel()
	{
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(descriptor);
		return data;
	}


	/**
	 * Recycles the request in every case; the reply is recycled on failure, otherwise the caller
	 * owns it and must recycle it.
	 */
	protected Parcel transact(Parcel data) throws RemoteException
	{
		Parcel reply = Parcel.obtain();

		try
		{
			remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
		}
		catch(RemoteException | RuntimeException e)
		{
			reply.recycle();
			throw e;
		}
		finally
		{
			data.recycle();
		}

		return reply;
	}
}
