/*
 * Defines overlay assets that travel through a Parcel: the base Asset writes the id, then the
 * blend mode's name and the starting intensity follow, and CREATOR reads them back in that same
 * order.
 */
package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import ly.img.android.pesdk.backend.model.constant.BlendMode

/** An overlay for the photo, with the blend mode and intensity it starts with; [NONE] is no overlay. */
class BlendModeNone(id: String, val blendMode: BlendMode, val defaultIntensity: Float) : Asset(id) {
  /**
   * Gives the asset id under a second name.
   */
  val identifier: String
    get() = id

  override fun getAssetClass() = BlendModeNone::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeString(blendMode.name)
    dest.writeFloat(defaultIntensity)
  }

  companion object {
    @JvmField
    val NONE = BlendModeNone("imgly_overlay_none", BlendMode.NORMAL, 1f)

    @JvmField
    val CREATOR = object : Parcelable.Creator<BlendModeNone> {
      // BlendMode.valueOf throws on a mode name it does not know.
      override fun createFromParcel(source: Parcel) = BlendModeNone(source.readString()!!, BlendMode.valueOf(source.readString()!!), source.readFloat())
      override fun newArray(size: Int) = arrayOfNulls<BlendModeNone>(size)
    }
  }
}
