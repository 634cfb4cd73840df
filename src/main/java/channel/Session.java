/*
 * A marker interface with no members to implement.
 */
package channel;

public interface Session
{
}
