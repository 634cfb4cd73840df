// Stand-in for the Play Store's install-referrer service, which lives in another app: it reads
// "package_name" from each request and answers with the referrer details held for that package.
package com.google.android.finsky.externalreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerServiceBinder extends Binder
{
	private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

	/**
	 * Referrers exist only as put here by hold; the real Play Store service answers from its own
	 * install records.
	 */
	private final Map<String, Bundle> referrers = new HashMap<>();


	public void hold(String packageName, String referrer, long clickSeconds, long installBeginSeconds)
	{
		Bundle details = new Bundle();
		details.putString("install_referrer", referrer);
		details.putLong("referrer_click_timestamp_seconds", clickSeconds);
		details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
		referrers.put(packageName, details);
	}


	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		if(code != FIRST_CALL_TRANSACTION)
			return super.onTransact(code, data, reply, flags);

		data.enforceInterface(DESCRIPTOR);
		Bundle request = data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data);
		String packageName = request == null ? null : request.getString("package_name");

		if(packageName == null)
		{
			reply.writeException(new IllegalArgumentException("package_name is missing"));
			return true;
		}

		Bundle details = referrers.get(packageName);
		reply.writeNoException();

		if(details == null)
		{
			reply.writeInt(0);
		}
		else
		{
			reply.writeInt(1);
			details.writeToParcel(reply, 0);
		}

		return true;
	}
}
