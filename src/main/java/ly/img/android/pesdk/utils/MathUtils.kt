package ly.img.android.pesdk.utils

object MathUtils {

  @JvmStatic
  fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

  @JvmStatic
  fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value

  @JvmStatic
  fun atLeastLong(value: Long, minimum: Long): Long = Math.max(value, minimum)

  @JvmStatic
  fun atMostLong(value: Long, maximum: Long): Long = Math.min(value, maximum)

  @JvmStatic
  fun atLeastInt(value: Int, minimum: Int): Int = Math.max(value, minimum)

  @JvmStatic
  fun atLeastFloat(value: Float, minimum: Float): Float = Math.max(value, minimum)

  @JvmStatic
  fun atMostFloat(value: Float, maximum: Float): Float = Math.min(value, maximum)

  @JvmStatic
  fun atLeastDouble(value: Double, minimum: Double): Double = Math.max(value, minimum)

  /** The largest power of two not above the value, at least 1: steps stay the same over a range of values. */
  @JvmStatic
  fun toStepSize(value: Int): Int = if (value <= 1) 1 else Integer.highestOneBit(value)
}
