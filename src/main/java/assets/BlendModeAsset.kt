package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import ly.img.android.pesdk.backend.model.state.OverlaySettings

/** A blend mode of the overlay tool, filed under its name (e.g. "normal"). */
class BlendModeAsset(id: String, val blendMode: OverlaySettings.BlendMode) : Asset(id) {

  override fun getAssetClass() = BlendModeAsset::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeString(blendMode.name)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BlendModeAsset> {
      override fun createFromParcel(source: Parcel) = BlendModeAsset(source.readString()!!, OverlaySettings.BlendMode.valueOf(source.readString()!!))
      override fun newArray(size: Int) = arrayOfNulls<BlendModeAsset>(size)
    }
  }
}
