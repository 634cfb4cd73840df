/*
 * Shows a thumbnail of the newest DCIM photo on an image button. Unless the companion flag defers
 * it, construction posts a permission check. When the image-read permission is held,
 * onPermissionGranted posts the start of a worker thread. That thread queries MediaStore for
 * images sorted newest first, scales the first existing DCIM file to the button's measured width,
 * and returns the bitmap and its EXIF rotation to the UI thread. Both steps are posted to the
 * view's queue, so they run after construction has returned.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

import app.AppContext

import ly.img.android.pesdk.utils.ExifOrientationReader
import ly.img.android.pesdk.utils.ScaledBitmapLoader
import ly.img.android.pesdk.utils.ThreadUtils

import support.PermissionHelper

import java.io.File

/**
 * Image button that shows a preview of the latest image from the device's DCIM folder.
 */
class GalleryButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : AppCompatImageButton(context, attrs, defStyle), PermissionHelper.Callback {

  val loadLastImage: ThreadUtils.NamedThread = object : ThreadUtils.NamedThread("LoadLastImage${System.identityHashCode(null)}") {
    override fun run() {
      // measuredWidth is read on the UI thread and passed as the size limit to loadScaled, so a
      // button 96 px wide asks for a 96 px image.
      val maxSize: Int = ThreadUtils.callOnUiThread { measuredWidth }

      // The columns are id, file path and date taken; only index 1, the path, is read below.
      val projection = arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
          sDateTakenColumn)

      var rotation = 0f
      var bitmap: Bitmap? = null
      AppContext.context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          projection, null, null, "$sDateTakenColumn DESC").use {
        if (it != null && it.count > 0) {
          it.moveToFirst()
          do {
            val path = it.getString(1)
            // Rows outside DCIM, and rows whose file no longer exists, are skipped. The rotation
            // is the chosen row's, and stays 0 when nothing matched.
            if (path.contains("DCIM") && File(path).exists()) {
              rotation = ExifOrientationReader.readRotation(path)
              bitmap = ScaledBitmapLoader.loadScaled(path, maxSize, true)
              break
            }
          } while (it.moveToNext())
        }
      }

      // If no row matched, bitmap is still null here and the button's image is cleared.
      ThreadUtils.callOnUiThread {
        setImageBitmap(bitmap)
        // The qualifier is needed because the plain name refers to the local rotation variable.
        this@GalleryButton.rotation = rotation
      }
    }
  }

  init {
    // The flag is read only at construction, so it must be set before the button is created.
    if (!sDeferLastImageLoad) {
      post { checkPermissionAndLoad() }
    }
  }

  @SuppressLint("InlinedApi")
  private fun checkPermissionAndLoad() {
    // API 33 and above use READ_MEDIA_IMAGES; older levels use READ_EXTERNAL_STORAGE.
    val permissions =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
      } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
      }

    // No permission is requested here; without it, this method does nothing.
    if (PermissionHelper.hasPermissions(context, permissions)) {
      onPermissionGranted()
    }
  }

  override fun onPermissionGranted() {
    post { loadLastImage.start() }
  }

  // Without the permission no preview is loaded.
  override fun onPermissionDenied() {
  }

  companion object {
    // If set, the preview is not loaded automatically after construction.
    @JvmField
    var sDeferLastImageLoad = false

    private val sDateTakenColumn = MediaStore.Images.ImageColumns.DATE_TAKEN
  }
}
