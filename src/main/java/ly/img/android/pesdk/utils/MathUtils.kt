package ly.img.android.pesdk.utils

object MathUtils {

  @JvmStatic
  fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

  @JvmStatic
  fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value
}
