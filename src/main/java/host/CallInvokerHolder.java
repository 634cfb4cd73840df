/*
 * Declares nothing; implementers take on the type alone, with no behaviour.
 */
package host;

public interface CallInvokerHolder
{
}
