/*
 * A configured colour, read from "#RRGGBB", "#AARRGGBB" or an [r, g, b, a] list of 0..1 floats.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class Color {
  /** ARGB */
  var value: Int = 0

  fun parseRaw(raw: Any?) {
    value = if (raw is List<*>) {
      val (r, g, b) = raw.map { ((it as Number).toFloat() * 255f + 0.5f).toInt() }
      val a = raw.getOrNull(3)?.let { ((it as Number).toFloat() * 255f + 0.5f).toInt() } ?: 255
      android.graphics.Color.argb(a, r, g, b)
    } else {
      android.graphics.Color.parseColor(raw as String)
    }
  }
}
