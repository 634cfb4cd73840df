/*
 * Pairs a value with a query id, a request id and a tag; wrap carries those three over to a new
 * value.
 */
package channel;

public class Wrapper
{
	public final Object value;
	public final int queryID;
	public final int requestID;
	public final long tag;


	/**
	 * Takes the tag before the query id: new Wrapper(v, 7L, 3) gives queryID 3, requestID 0, tag
	 * 7.
	 */
	public Wrapper(Object value, long requestTag, int queryID)
	{
		this(value, queryID, 0, requestTag);
	}


	public Wrapper(Object value, int queryID, int requestID, long tag)
	{
		this.value = value;
		this.queryID = queryID;
		this.requestID = requestID;
		this.tag = tag;
	}


	public Wrapper(Wrapper source)
	{
		this(source.value, source.queryID, source.requestID, source.tag);
	}


	public Wrapper(Object value)
	{
		this(value, 0, 0, 0L);
	}


	public Wrapper wrap(Object value)
	{
		return new Wrapper(value, queryID, requestID, tag);
	}
}
