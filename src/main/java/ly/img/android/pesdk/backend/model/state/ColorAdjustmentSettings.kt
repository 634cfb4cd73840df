/*
 * Holds twelve float color adjustment values for the editor state, each stored through a
 * ConfiguredProperty delegate. Each delegate receives its default, its type, a primitive revert
 * strategy and two names: its own and the shared PREVIEW_DIRTY name. resetAll writes the defaults
 * back one by one. onBind calls resetAll when the adjustments feature is disabled, so binding
 * leaves a disabled feature at its defaults. Parcels become instances again through CREATOR, which
 * calls the protected parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import features.Feature

/**
 * Settings for the light settings
 *
 * (Almost) all values in this settings begin with 0.
 */
open class ColorAdjustmentSettings : ImglySettings {


  /* =================# Settings #==================== */

  /**
   * The gamma
   */
  var gamma: Float by ConfiguredProperty(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The blacks
   */
  var blacks: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The whites
   */
  var whites: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The shadow
   */
  var shadow: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The clarity
   */
  var clarity: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The exposure
   */
  var exposure: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The contrast
   */
  var contrast: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The highlight
   */
  var highlight: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The sharpness
   */
  var sharpness: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The saturation
   */
  var saturation: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The brightness
   */
  var brightness: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)
  /**
   * The temperature
   */
  var temperature: Float by ConfiguredProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
    arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)


  // region resets and setter
  /**
   * Reset all values to their default.
   */
  fun resetAll() {
    // These literals must match the defaults passed to each ConfiguredProperty above: gamma starts
    // at 1 and every other value at 0, so changing a default there means changing it here too.
    gamma = 1f
    blacks = 0f
    whites = 0f
    shadow = 0f
    clarity = 0f
    exposure = 0f
    contrast = 0f
    highlight = 0f
    sharpness = 0f
    saturation = 0f
    brightness = 0f
    temperature = 0f
  }
  // endregion

  override fun onBind() {
    // The base binding runs before the feature check, so any reset happens after the superclass
    // has finished its own binding work.
    super.onBind()
    // Values of an unavailable feature fall back to their defaults.
    if (isDeathFeature) {
      // Each assignment in resetAll goes through its property delegate, the same path as any other
      // write to these settings.
      resetAll()
    }
  }

  /**
   * Derived on every read rather than stored: it is true exactly when isFeatureDisabled reports
   * Feature.ADJUSTMENTS as disabled, and being final it cannot be redefined by subclasses.
   */
  final override val isDeathFeature: Boolean
    get() = isFeatureDisabled(Feature.ADJUSTMENTS)

  // region Creation and Parceling
  constructor() : super()

  /**
   * Called by CREATOR.createFromParcel to rebuild an instance; the parcel goes straight to the
   * ImglySettings constructor.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * Returns the base class copy typed as Any, so callers must cast it back to
   * ColorAdjustmentSettings.
   */
  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()
  // endregion

  companion object {

    /**
     * Creator for Parcelable implementation
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
      override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
        return ColorAdjustmentSettings(source)
      }

      // Returns an array of the requested size with every slot null, as the Parcelable.Creator
      // contract expects.
      override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
        return arrayOfNulls<ColorAdjustmentSettings>(size)
      }
    }

  }
}
