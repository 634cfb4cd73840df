package filter

import asset.Asset

/**
 * A filter the user can pick; the plain model is "no filter", drawn as the image is. The filters
 * that change the image (LUT, duotone) are applied at an intensity, which the user's slider starts
 * at [getIntensity].
 */
open class FilterModel(id: String, private val intensity: Float = 1f) : Asset(id) {

  open fun hasIntensity(): Boolean = false

  fun getIntensity(): Float = intensity

  /** Where the intensity slider's neutral point sits: at its start, 0. */
  fun getNeutralStartPoint(): Float = 0f

  override fun getAssetClass(): Class<out Asset> = FilterModel::class.java
}
