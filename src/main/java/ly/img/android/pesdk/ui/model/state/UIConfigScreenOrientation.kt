/*
 * Stores the screen-orientation setting as parcelable settings state. Each Mode carries an
 * ActivityInfo orientation constant, and MANIFEST maps to unspecified. The mode and manifestValue
 * properties are delegated to ImglySettings.ValueImp with a default, a value class and
 * RevertStrategy.NONE; mode also passes an event-name array. CREATOR rebuilds the state from a
 * Parcel through the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * State that stores the screen orientation configuration.
 */
open class UIConfigScreenOrientation @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** Screen orientation modes with their [ActivityInfo] orientation value. */
  enum class Mode(val activityInfoId: Int) {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
    /**
     * SCREEN_ORIENTATION_UNSPECIFIED lets the system choose the orientation.
     */
    MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
  }

  /**
   * The screen orientation mode, [Mode.MANIFEST] by default.
   */
  val mode: Mode by ImglySettings.ValueImp(
    Mode.MANIFEST, Mode::class.java, RevertStrategy.NONE, true,
    arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"), null, null, null, null, null
  )

  /**
   * The orientation value of the manifest.
   */
  internal var manifestValue: Int? by ImglySettings.ValueImp(
    null, Int::class.javaObjectType, RevertStrategy.NONE, true,
    arrayOf<String>(), null, null, null, null, null
  )

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
      override fun createFromParcel(source: Parcel): UIConfigScreenOrientation = UIConfigScreenOrientation(source)

      // Parcelable.Creator needs a nullable array of the requested size.
      override fun newArray(size: Int): Array<UIConfigScreenOrientation?> = arrayOfNulls(size)
    }
  }
}
