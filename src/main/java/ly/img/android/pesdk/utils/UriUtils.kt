package ly.img.android.pesdk.utils

import android.net.Uri
import android.util.Base64
import app.AppContext
import java.io.File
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
}
