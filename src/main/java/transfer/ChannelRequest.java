/*
 * An empty class: no fields, no methods, only a default constructor.
 */
package transfer;

public class ChannelRequest
{
}
