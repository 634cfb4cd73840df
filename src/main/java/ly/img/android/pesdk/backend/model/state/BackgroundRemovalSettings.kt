/*
 * Stores one flag that says whether the image background should be removed. It is kept in a keyed
 * ConfiguredProperty with RevertStrategy.PRIMITIVE. isSerializeEnabled is final and always true,
 * so stateReset always clears the flag after the parent reset. toggleRemoveBackground flips it by
 * writing through the same delegate.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This class stores the settings of the background removal.
 */
internal open class BackgroundRemovalSettings : ImglySettings {

  /**
   * Unlike the other properties here, this one uses PRIMITIVE, so changes to the flag take part in
   * reverting.
   */
  private val removeBackgroundDelegate = ConfiguredProperty(
    false,
    RevertStrategy.PRIMITIVE,
    keyPath = arrayOf("BackgroundRemovalSettings.REMOVE_BACKGROUND")
  )
  /** True if you want to remove the background of the image. */
  var removeBackground by removeBackgroundDelegate

  /**
   * Creates the BackgroundRemovalSettings, restored from the given [Parcel] if it is not null.
   * Without a parcel, the settings will be configured with all default values.
   */
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  /** @suppress */
  final override val isSerializeEnabled: Boolean
    get() = true

  /**
   * @suppress
   */
  override fun stateReset() {
    super.stateReset()
    // This branch always runs, because isSerializeEnabled is fixed to true above.
    if (isSerializeEnabled) {
      removeBackground = false
    }
  }

  /** Toggles [removeBackground]. */
  fun toggleRemoveBackground() {
    removeBackground = !removeBackground
  }

  /** Standard Java field for Parcelable */
  companion object {
    /** @suppress */
    @JvmField
    val CREATOR = object : Parcelable.Creator<BackgroundRemovalSettings> {
      // Restores through the parcel constructor.
      override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<BackgroundRemovalSettings>(size)
    }
  }

  /** @suppress */
  override fun clone(): Any {
    return super.clone()
  }

}
