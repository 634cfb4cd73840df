package ly.img.android.pesdk.utils

/** Clamps numbers into a range; where min exceeds max, min wins. */
object NumberUtils {
  @JvmStatic
  fun clampLong(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))

  @JvmStatic
  fun clampFloat(value: Float, min: Float, max: Float): Float = Math.max(min, Math.min(value, max))

  @JvmStatic
  fun clampInt(value: Int, min: Int, max: Int): Int = Math.max(min, Math.min(value, max))
}
