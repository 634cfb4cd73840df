package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Decodes image files at a reduced size. */
object ScaledBitmapLoader {

  /**
   * Decodes the file scaled down so that its shorter side (fill) or its longer side (not fill) is
   * at most maxSize pixels; null when the file cannot be decoded or maxSize is not positive.
   */
  @JvmStatic
  fun loadScaled(path: String, maxSize: Int, fill: Boolean): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    if (maxSize <= 0 || bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    val side = if (fill) min(bounds.outWidth, bounds.outHeight) else max(bounds.outWidth, bounds.outHeight)
    var sampleSize = 1
    while (side / (sampleSize * 2) >= maxSize) sampleSize *= 2
    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize }) ?: return null
    val scale = maxSize.toFloat() / (if (fill) min(bitmap.width, bitmap.height) else max(bitmap.width, bitmap.height))
    if (scale >= 1f) return bitmap
    return Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).roundToInt()), max(1, (bitmap.height * scale).roundToInt()), true)
  }
}
