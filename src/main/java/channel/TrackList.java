/*
 * Holds a fixed-length list of Track objects that can be sent through an Android Parcel and
 * compared by content.
 */
package channel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TrackList implements Parcelable
{
	private final Track[] items;

	public final int size;
	/**
	 * Zero means the hash has not been computed yet, so a list whose real hash is zero recomputes
	 * it on every call.
	 */
	private int cachedHash;


	public static final TrackList EMPTY = new TrackList();


	public TrackList(Track... tracks)
	{
		// The varargs array is stored as given, without a copy, so later writes to the caller's
		// array show through and are not reflected in cachedHash.
		this.items = tracks;
		this.size = tracks.length;
	}


	public Track getItem(int index)
	{
		return items[index];
	}


	public int indexOf(Track track)
	{
		for(int i=0; i < size; i++)
		{
			// Compares by identity rather than equals, so an equal but distinct Track gives -1.
			if(items[i] == track)
				return i;
		}

		return -1;
	}


	public boolean isEmpty()
	{
		return size == 0;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;

		if(o == null || TrackList.class != o.getClass())
			return false;

		TrackList other = (TrackList)o;

		// Arrays.equals compares the elements with equals, unlike indexOf.
		return size == other.size && Arrays.equals(items, other.items);
	}


	@Override
	public int hashCode()
	{
		if(cachedHash == 0)
		{
			cachedHash = Arrays.hashCode(items);
		}

		return cachedHash;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the count first so that the Parcel constructor knows how many items to read back,
		// in the same order.
		dest.writeInt(size);

		for(int i=0; i < size; i++)
		{
			dest.writeParcelable(items[i], 0);
		}
	}

	public static final Creator<TrackList> CREATOR = new Creator<TrackList>()
	{
		@Override
		public TrackList createFromParcel(Parcel source)
		{
			return new TrackList(source);
		}

		@Override
		public TrackList[] newArray(int size)
		{
			return new TrackList[size];
		}
	};

	TrackList(Parcel source)
	{
		this.size = source.readInt();
		this.items = new Track[size];

		for(int i=0; i < size; i++)
		{
			// Uses Track's class loader to read back each item written by writeParcelable.
			items[i] = source.readParcelable(Track.class.getClassLoader());
		}
	}
}
