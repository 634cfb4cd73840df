package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/**
 * Converts times between units.
 */
object TimeUtils {

  @JvmStatic
  fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)

  /** Takes an Int but answers a Long, so that a few seconds in nanoseconds do not overflow. */
  @JvmStatic
  fun convertInt(value: Int, from: TimeUnit, to: TimeUnit): Long = to.convert(value.toLong(), from)
}
