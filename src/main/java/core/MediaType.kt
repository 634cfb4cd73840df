package core

import android.net.Uri
import android.webkit.MimeTypeMap
import app.AppContext

/** The kind of media a Uri holds, by its MIME type. */
enum class MediaType {
  IMAGE,
  VIDEO,
  AUDIO,
  UNKNOWN;

  companion object {
    /** From the content resolver's MIME type, else from the file extension. */
    @JvmStatic
    fun fromUri(uri: Uri): MediaType {
      val mimeType = AppContext.context?.contentResolver?.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
      return when (mimeType?.substringBefore('/')) {
        "image" -> IMAGE
        "video" -> VIDEO
        "audio" -> AUDIO
        else -> UNKNOWN
      }
    }
  }
}
