package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import assets.TextAttributes
import ly.img.android.pesdk.backend.layer.SettingsLayerHandler
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/** A text on the canvas: its attributes, font size and line width. */
open class TextLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  /** Changed in place by the text panels, so a history step keeps a copy. */
  private var attributesValue: TextAttributes? by ImglySettings.SettingsValue(
    null, TextAttributes::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
  )

  /** The font size relative to the image's longer side. */
  private var fontSizeValue by ImglySettings.SettingsValue(
    0.05, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /** The width at which lines wrap, relative to the image's longer side. */
  private var maxWidthValue by ImglySettings.SettingsValue(
    0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  private var inEditModeValue by ImglySettings.SettingsValue(
    false, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
  )

  constructor(attributes: TextAttributes) : this() {
    attributesValue = attributes
  }

  fun getAttributes(): TextAttributes? = attributesValue

  /** While the text is being typed, the canvas leaves it out. */
  fun setInEditMode(inEditMode: Boolean) {
    inEditModeValue = inEditMode
  }

  fun notifyTextChanged() {
    dispatchEvent("TextLayerSettings.TEXT")
  }

  fun notifyTextAttributesChanged() {
    dispatchEvent("TextLayerSettings.TEXT_ATTRIBUTES")
  }

  /** Places the text at relative image coordinates, with its angle in degrees, font size and line width. */
  open fun placeText(textX: Float, textY: Float, textAngle: Float, fontSize: Double, maxWidth: Double): TextLayerSettings {
    hasInitialPosition = true
    normalizedXValue = textX.toDouble()
    normalizedYValue = textY.toDouble()
    rotationValue = textAngle
    fontSizeValue = fontSize
    maxWidthValue = maxWidth
    dispatchEvent(toLayerEvent("SpriteLayer.POSITION"))
    dispatchEvent(toLayerEvent("SpriteLayer.PLACEMENT_INVALID"))
    return this
  }

  override fun createLayer(): Layer = SettingsLayerHandler(stateHandler!!, this)

  override fun toLayerEvent(event: String): String = "TextLayerSettings.$event"

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    /** Whether emoji are filtered out of a text (on unless the configuration allows emoji). */
    @JvmStatic
    var isEmojiFilterEnabled = true

    @JvmField
    val CREATOR = object : Parcelable.Creator<TextLayerSettings> {
      override fun createFromParcel(source: Parcel) = TextLayerSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<TextLayerSettings>(size)
    }
  }
}
