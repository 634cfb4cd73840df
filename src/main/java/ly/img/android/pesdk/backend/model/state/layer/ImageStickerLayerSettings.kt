package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import assets.StickerConfig
import ly.img.android.pesdk.backend.layer.SettingsLayerHandler
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import tristate.TriState

/** An image sticker on the canvas: its sticker, size and whether its background is removed. */
open class ImageStickerLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  private var stickerConfigValue: StickerConfig? by ImglySettings.SettingsValue(
    null, StickerConfig::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /** The size relative to the image's longer side. */
  private var sizeValue by ImglySettings.SettingsValue(
    0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var backgroundRemoved by ImglySettings.SettingsValue(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ImageStickerLayerSettings.BACKGROUND_REMOVAL"),
    null, null, null, null, null
  )

  private var enabledValue by ImglySettings.SettingsValue(
    true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
  )

  constructor(stickerConfig: StickerConfig) : this() {
    stickerConfigValue = stickerConfig
  }

  fun getStickerConfig(): StickerConfig? = stickerConfigValue

  /** YES while the sticker shows its own colours (no solid or colorize tint), so its background can be removed. */
  fun getColorizeState(): TriState = if (solidColor == 0 && colorizeColor == 0) TriState.YES else TriState.NO

  fun isBackgroundRemoved(): Boolean = backgroundRemoved

  fun setBackgroundRemoval(removed: Boolean) {
    backgroundRemoved = removed
  }

  /** Switches the background removal on or off. */
  fun toggleColorize() {
    backgroundRemoved = !backgroundRemoved
  }

  /** Whether the sticker takes edits (false once its options panel closes). */
  fun setEnabled(enabled: Boolean) {
    enabledValue = enabled
  }

  /** Places the sticker at relative image coordinates, with its angle in degrees and its relative size. */
  open fun placeSticker(stickerX: Float, stickerY: Float, stickerAngle: Float, stickerSize: Double): ImageStickerLayerSettings {
    hasInitialPosition = true
    normalizedXValue = stickerX.toDouble()
    normalizedYValue = stickerY.toDouble()
    sizeValue = stickerSize
    rotationValue = stickerAngle
    dispatchEvent(toLayerEvent("SpriteLayer.POSITION"))
    dispatchEvent(toLayerEvent("SpriteLayer.PLACEMENT_INVALID"))
    return this
  }

  override fun createLayer(): Layer = SettingsLayerHandler(stateHandler!!, this)

  override fun toLayerEvent(event: String): String = "ImageStickerLayerSettings.$event"

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
      override fun createFromParcel(source: Parcel) = ImageStickerLayerSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<ImageStickerLayerSettings>(size)
    }
  }
}
