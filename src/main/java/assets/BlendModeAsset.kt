package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import ly.img.android.pesdk.backend.model.constant.BlendMode

/** A blend mode as a configurable asset; its id is the mode's name in a saved document. */
class BlendModeAsset(id: String, val blendMode: BlendMode) : Asset(id) {
  override fun getAssetClass() = BlendModeAsset::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeString(blendMode.name)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BlendModeAsset> {
      override fun createFromParcel(source: Parcel) = BlendModeAsset(source.readString()!!, BlendMode.valueOf(source.readString()!!))
      override fun newArray(size: Int) = arrayOfNulls<BlendModeAsset>(size)
    }
  }
}
