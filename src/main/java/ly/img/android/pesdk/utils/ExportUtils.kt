/*
 * Puts an export into the device's gallery: saveToGallery makes the MediaStore entry the output
 * is written to, and scanUri has the media scanner pick up the written file.
 */
package ly.img.android.pesdk.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import ly.OutputFormat

object ExportUtils {
  /**
   * Set by saveToGallery to the application context; until then scanUri returns without doing
   * anything.
   */
  private var context: Context? = null

  @JvmStatic
  fun saveToGallery(activity: Activity, format: OutputFormat, folder: String, fileName: String, callback: (Uri?) -> Unit) {
    context = activity.applicationContext
    // Only MP4 counts as video: it picks the Movies folder and the video collection, and every
    // other format the Pictures folder and the image collection.
    val isVideo = format == OutputFormat.VIDEO_MP4
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + format.extension)
      put(MediaStore.MediaColumns.MIME_TYPE, when (format) {
        OutputFormat.IMAGE_PNG -> "image/png"
        OutputFormat.VIDEO_MP4 -> "video/mp4"
        else -> "image/jpeg"
      })
      val base = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
      // An empty folder puts the entry straight into the base folder; e.g. folder "Export" for a
      // PNG gives "Pictures/Export".
      put(MediaStore.MediaColumns.RELATIVE_PATH, if (folder.isEmpty()) base else "$base/$folder")
    }
    val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    // The callback gets null when the resolver creates no entry.
    callback(activity.contentResolver.insert(collection, values))
  }

  @JvmStatic
  fun scanUri(uri: Uri) {
    val context = context ?: return
    // Only a file Uri has a path the media scanner can take; any other Uri only tells the
    // resolver's observers that it changed.
    val path = if (uri.scheme == "file") uri.path else null
    if (path != null) {
      MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    } else {
      context.contentResolver.notifyChange(uri, null)
    }
  }
}
