/*
 * Pairs a name, passed to UriSource, with an Android Uri kept in a public final field.
 */
package channel;

import android.net.Uri;

import core.UriSource;

public class UriEntry extends UriSource
{
	public final Uri uri;


	public UriEntry(String name, Uri path)
	{
		super(name);
		this.uri = path;
	}
}
