/*
 * A track named only by its id string, parcelable as that single string.
 */
package channel;

import android.os.Parcel;
import android.os.Parcelable;

public final class Track implements Parcelable
{
	public final String id;


	public Track(String id)
	{
		this.id = id;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
	}


	/**
	 * Equality and hash code both use only the id, so two tracks with the same id match in sets
	 * and maps.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Track && id.equals(((Track)o).id);
	}


	@Override
	public int hashCode()
	{
		return id.hashCode();
	}


	public static final Creator<Track> CREATOR = new Creator<Track>()
	{
		@Override
		public Track createFromParcel(Parcel source)
		{
			return new Track(source.readString());
		}

		@Override
		public Track[] newArray(int size)
		{
			return new Track[size];
		}
	};
}
