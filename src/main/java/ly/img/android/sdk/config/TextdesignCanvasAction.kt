/*
 * Lists the canvas actions of the text design tool and converts each to and from its lowercase
 * serialized name.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * @hide
 */
enum class TextdesignCanvasAction {
  ADD,
  BRINGTOFRONT,
  DELETE,
  INVERT,
  REDO,
  UNDO;

  fun toValue(): String {
    when (this) {
      ADD -> return "add"
      BRINGTOFRONT -> return "bringtofront"
      DELETE -> return "delete"
      INVERT -> return "invert"
      REDO -> return "redo"
      UNDO -> return "undo"
    }
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): TextdesignCanvasAction {
      // Reverse lookup scans values() through toValue, so an unknown or differently cased string
      // throws IOException.
      return values().find { it.toValue() == value }
          ?: throw IOException("Cannot deserialize TextdesignCanvasAction")
    }
  }
}
