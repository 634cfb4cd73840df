/*
 * The crop settings of the editor UI: whether the crop tool is forced open.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class UiConfigAspect(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** When the editor shows the crop tool on its own. */
  enum class ForceCrop { SHOW_TOOL_NEVER, SHOW_TOOL_ALWAYS }

  var forceCropMode: ForceCrop by ImglySettings.ValueImpl(
      ForceCrop.SHOW_TOOL_NEVER, ForceCrop::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigAspect> {
      override fun createFromParcel(source: Parcel) = UiConfigAspect(source)
      override fun newArray(size: Int) = arrayOfNulls<UiConfigAspect>(size)
    }
  }
}
