/*
 * Keeps the overlay's asset, blend mode and intensity in three delegated values that start at
 * BlendModeNone.NONE, BlendMode.NORMAL and 1. Settings elsewhere name an event for each value, but
 * none of these three delegates lists one. Instead, commit explicitly dispatches
 * OverlaySettings.STATE_CHANGED. The getters read the values back and the setters write them
 * without checks, so any intensity is stored as given.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.BlendModeNone
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/** The overlay on the photo: its asset, blend mode and intensity; [commit] tells that they changed. */
open class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

  private var overlayAssetValue: BlendModeNone by ValueImp(
    BlendModeNone.NONE, BlendModeNone::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var blendModeValue: BlendMode by ValueImp(
    BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var intensityValue: Float by ValueImp(
    1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  val overlayAsset: BlendModeNone
    get() = overlayAssetValue

  fun setOverlayAsset(asset: BlendModeNone) {
    overlayAssetValue = asset
  }

  /**
   * Another name for setOverlayAsset; both write the same overlay asset value.
   */
  fun setBlendModeAsset(asset: BlendModeNone) = setOverlayAsset(asset)

  val blendMode: BlendMode
    get() = blendModeValue

  fun setBlendMode(mode: BlendMode) {
    blendModeValue = mode
  }

  fun getIntensity(): Float = intensityValue

  fun setIntensity(intensity: Float) {
    intensityValue = intensity
  }

  fun commit() = dispatchEvent("OverlaySettings.STATE_CHANGED")

  /** The overlay is drawn over the whole picture; a document reader adds these settings to the layer list. */
  override fun createLayer(): Layer = object : Layer() {}

  companion object {
    /**
     * Rebuilds the settings through the parcel constructor. newArray returns an array of nulls of
     * the requested size.
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<OverlaySettings> {
      override fun createFromParcel(source: Parcel) = OverlaySettings(source)
      override fun newArray(size: Int) = arrayOfNulls<OverlaySettings>(size)
    }
  }
}
