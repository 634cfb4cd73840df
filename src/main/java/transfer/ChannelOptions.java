/*
 * Declares no fields or methods, so instances carry no state.
 */
package transfer;

public class ChannelOptions
{
}
