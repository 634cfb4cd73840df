/*
 * Holds a single int id as a compile-time constant for callers.
 */
package app.res;

/**
 * Constants for resource ids.
 */
public final class ResourceIdsThree {
    public static final int singleId = 0x7f0d0044;
}
