package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/** Formats a time as minutes and seconds, e.g. "0:05". */
object TimeFormatter {
  @JvmStatic
  fun format(timeInNanoseconds: Long): String {
    val seconds = TimeUnit.NANOSECONDS.toSeconds(timeInNanoseconds)
    return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
  }
}
