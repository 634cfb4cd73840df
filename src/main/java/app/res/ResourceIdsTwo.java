/*
 * Holds four int ids; as compile-time constants, callers inline them, so edits need recompiling.
 */
package app.res;

/**
 * Constants for resource ids.
 */
public final class ResourceIdsTwo {
    public static final int firstId = 0x7f1201be;
    public static final int secondId = 0x7f1201bf;
    public static final int thirdId = 0x7f1201c0;
    public static final int fourthId = 0x7f120257;
}
