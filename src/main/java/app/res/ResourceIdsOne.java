/*
 * Holds four fixed int ids as compile-time constants for other code to reference.
 */
package app.res;

/**
 * Constants for resource ids.
 */
public final class ResourceIdsOne {
    public static final int firstId = 0x7f0801e1;
    public static final int secondId = 0x7f080217;
    public static final int thirdId = 0x7f080219;
    public static final int fourthId = 0x7f0802b1;
}
