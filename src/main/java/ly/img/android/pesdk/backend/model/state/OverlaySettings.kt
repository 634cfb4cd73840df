/*
 * The overlay image over the whole picture, its blend mode and its intensity; each write
 * dispatches OverlaySettings.OVERLAY, BLEND_MODE or INTENSITY.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.BlendModeNone
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

  /** How the overlay is mixed with the picture. */
  enum class BlendMode { NORMAL, MULTIPLY, SCREEN, OVERLAY, DARKEN, LIGHTEN }

  private var overlayValue: BlendModeNone? by ImglySettings.ValueImp(
    null, BlendModeNone::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.OVERLAY"), null, null, null, null, null
  )
  private var blendModeValue: BlendMode by ImglySettings.ValueImp(
    BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null
  )
  private var intensityValue: Float by ImglySettings.ValueImp(
    1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.INTENSITY"), null, null, null, null, null
  )

  fun getOverlayAsset(): BlendModeNone? = overlayValue

  fun setOverlayAsset(asset: BlendModeNone) {
    overlayValue = asset
  }

  fun getBlendMode(): BlendMode = blendModeValue

  fun setBlendMode(mode: BlendMode) {
    blendModeValue = mode
  }

  fun getIntensity(): Float = intensityValue

  fun setIntensity(value: Float) {
    intensityValue = value
  }

  override fun createLayer(): Layer = object : Layer() {}

  companion object CREATOR : Parcelable.Creator<OverlaySettings> {
    override fun createFromParcel(parcel: Parcel) = OverlaySettings(parcel)

    override fun newArray(size: Int) = arrayOfNulls<OverlaySettings>(size)
  }
}
