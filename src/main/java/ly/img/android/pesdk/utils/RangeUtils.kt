package ly.img.android.pesdk.utils

object RangeUtils {
  /** The value limited to the range from min to max. */
  @JvmStatic
  fun limit(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))
}
