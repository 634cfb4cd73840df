/*
 * Declares an empty options type with no fields or methods.
 */
package vision;

public class SegmentationOptions
{
}
