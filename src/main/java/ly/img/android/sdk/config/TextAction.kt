/*
 * Maps each text-menu action to the string used in serialized configuration and back.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * @hide
 */
enum class TextAction(private val serialValue: String) {
  ALIGNMENT("alignment"),
  BACKGROUNDCOLOR("backgroundcolor"),
  COLOR("color"),
  FONT("font"),
  DURATION("duration");

  fun toValue(): String = serialValue

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): TextAction {
      // Exact, case-sensitive match on serialValue; any other string throws IOException.
      return values().find { it.serialValue == value }
          ?: throw IOException("Cannot deserialize TextAction")
    }
  }
}
