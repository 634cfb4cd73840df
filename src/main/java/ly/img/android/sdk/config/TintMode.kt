/*
 * Tint modes with lowercase serialized names, parsed back by forValue.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * @hide
 */
enum class TintMode {
  NONE,
  SOLID,
  COLORIZED,
  ADJUSTMENTS;

  /**
   * Declared nullable, though every branch returns a non-null name.
   */
  fun toValue(): String? {
    when (this) {
      NONE -> return "none"
      SOLID -> return "solid"
      COLORIZED -> return "colorized"
      ADJUSTMENTS -> return "adjustments"
    }
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): TintMode {
      // No match, including different casing, throws IOException.
      return values().find { it.toValue() == value }
          ?: throw IOException("Cannot deserialize TintMode")
    }
  }
}
