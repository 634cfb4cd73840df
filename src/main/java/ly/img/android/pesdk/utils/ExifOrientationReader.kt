package ly.img.android.pesdk.utils

import android.media.ExifInterface

/** Reads how far a photo file must be turned to stand upright. */
object ExifOrientationReader {

  /** The rotation in degrees (0, 90, 180 or 270) its EXIF orientation gives; 0 when it has none or cannot be read. */
  @JvmStatic
  fun readRotation(path: String): Float = try {
    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
      ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90f
      ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180f
      ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270f
      else -> 0f
    }
  } catch (e: Exception) {
    0f
  }
}
