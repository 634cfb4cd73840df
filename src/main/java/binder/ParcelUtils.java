/*
 * Writes and reads an optional Parcelable behind an int flag, 0 for null and 1 for a value, so
 * null round-trips.
 */
package binder;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils
{
	public static void writeTo(Parcel p, Parcelable value)
	{
		if(value == null)
		{
			p.writeInt(0);
		}
		else
		{
			p.writeInt(1);
			value.writeToParcel(p, 0);
		}
	}


	public static <T extends Parcelable> T readFrom(Parcel p, Parcelable.Creator<T> creator)
	{
		return p.readInt() == 0 ? null : creator.createFromParcel(p);
	}
}
