/*
 * Names the editor tools and maps each to the lowercase string used in serialized configuration;
 * forValue reverses the mapping.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * @hide
 */
enum class Tool {
  ADJUSTMENT,
  BRUSH,
  FILTER,
  FOCUS,
  FRAME,
  OVERLAY,
  STICKER,
  TEXT,
  TEXTDESIGN,
  TRANSFORM,
  TRIM,
  COMPOSITION,
  AUDIO;

  /**
   * The when is exhaustive, so a new constant needs a matching branch here before forValue can
   * find it.
   */
  fun toValue(): String {
    when (this) {
      ADJUSTMENT -> return "adjustment"
      BRUSH -> return "brush"
      FILTER -> return "filter"
      FOCUS -> return "focus"
      FRAME -> return "frame"
      OVERLAY -> return "overlay"
      STICKER -> return "sticker"
      TEXT -> return "text"
      TEXTDESIGN -> return "textdesign"
      TRANSFORM -> return "transform"
      TRIM -> return "trim"
      COMPOSITION -> return "composition"
      AUDIO -> return "audio"
    }
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): Tool {
      // Unmatched strings throw IOException.
      return values().find { it.toValue() == value }
          ?: throw IOException("Cannot deserialize Tool")
    }
  }
}
