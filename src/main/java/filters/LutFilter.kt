package filters

import android.graphics.Bitmap
import filter.FilterModel
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A filter given by a colour lookup table: an image of [lutSize] tiles, each a slice of the colour
 * cube, [lutOffset] pixels apart, scaled by [lutScale] when sampled.
 */
class LutFilter(
  id: String,
  private val lut: ImageSource,
  val lutSize: Int,
  val lutOffset: Int,
  val lutScale: Float,
  intensity: Float = 1f
) : FilterModel(id, intensity) {

  /** The lookup table, decoded on first use. */
  val lutImage: Bitmap by lazy { lut.getBitmap()!! }

  override fun hasIntensity(): Boolean = true
}
