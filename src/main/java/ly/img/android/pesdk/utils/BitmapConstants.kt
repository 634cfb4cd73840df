package ly.img.android.pesdk.utils

import android.graphics.Bitmap

object BitmapConstants {
  /** A transparent bitmap of one pixel, drawn where no image is there yet. */
  @JvmStatic
  val EMPTY: Bitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }
}
