package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import app.AppContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.io.File
import java.io.IOException
import java.net.URLDecoder

object UriUtils {
  /** A URI string as it is; a data URL is written to a cache file, whose Uri is returned. */
  @JvmStatic
  fun fromString(value: String): Uri {
    if (!value.startsWith("data:")) return Uri.parse(value)
    val header = value.substringBefore(',')
    val body = value.substringAfter(',')
    val bytes = if (header.endsWith(";base64")) Base64.decode(body, Base64.DEFAULT) else URLDecoder.decode(body, "UTF-8").toByteArray()
    val file = File.createTempFile("data", null, AppContext.getAppContext().cacheDir)
    file.writeBytes(bytes)
    return Uri.fromFile(file)
  }

  /**
   * A Uri that the editor's decoders read (they read files): a file Uri as it is, a content Uri
   * copied to a file in the cache folder, named with the extension of its MIME type. Null when the
   * content cannot be read.
   */
  @JvmStatic
  fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri? {
    if (uri.scheme != ContentResolver.SCHEME_CONTENT) return uri
    val context = stateHandler.context ?: return null
    return try {
      val input = context.contentResolver.openInputStream(uri) ?: return null
      val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
      val file = File.createTempFile("picked", extension?.let { ".$it" }, context.cacheDir)
      input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
      Uri.fromFile(file)
    } catch (e: IOException) {
      null
    }
  }
}
