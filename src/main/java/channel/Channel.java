/*
 * Declares the contract for a channel. Listeners can be added and removed, and they are told of
 * changes with the channel and its ViewState. A Handler can be bound with a StatusListener and
 * later unbound. open turns a Tag and a ChannelRequest into a Session within a timeout. isEnabled
 * defaults to true and getSettings to null unless an implementation overrides them.
 */
package channel;

import android.os.Handler;

import java.io.IOException;

import core.ViewState;
import core.ViewStatus;
import events.HandlerCallback;
import transfer.ChannelOptions;
import transfer.ChannelRequest;

public interface Channel
{
	interface ChannelListener
	{
		void onChannelChanged(Channel channel, ViewState settings);
	}


	final class Tag extends Wrapper
	{
		public Tag(Object value, long requestTag, int queryID)
		{
			super(value, requestTag, queryID);
		}


		public Tag(Object value, int queryID, int requestID, long tag)
		{
			super(value, queryID, requestID, tag);
		}


		public Tag(Wrapper source)
		{
			super(source);
		}


		/**
		 * Rewraps the Wrapper that wrap returns as a Tag, so callers keep the Tag type.
		 */
		public Tag wrapValue(Object value)
		{
			return new Tag(super.wrap(value));
		}


		public Tag(Object value)
		{
			super(value);
		}
	}


	default boolean isEnabled()
	{
		return true;
	}


	default ViewState getSettings()
	{
		return null;
	}


	void onMessage(ChannelListener listener, ChannelOptions channelOptions);
	void registerHandler(Handler handler, HandlerCallback callback);

	void deliver(Session session);

	void addListener(ChannelListener listener);

	void removeListener(ChannelListener listener);

	ViewStatus getStatus();

	void bind(Handler handler, StatusListener listener);

	void unbind(StatusListener listener);

	Session open(Tag tag, ChannelRequest channelRequest, long timeoutMillis);

	void flush() throws IOException;

	void cancel(ChannelListener listener);
}
