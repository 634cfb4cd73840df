/*
 * An interface with no members, implemented by DefaultImpl.
 */
package compat;

public interface Provider
{
}
