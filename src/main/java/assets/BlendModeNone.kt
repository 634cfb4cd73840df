package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset

/** An overlay image of the overlay tool. */
class BlendModeNone(id: String) : Asset(id) {

  override fun getAssetClass() = BlendModeNone::class.java

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BlendModeNone> {
      override fun createFromParcel(source: Parcel) = BlendModeNone(source.readString()!!)
      override fun newArray(size: Int) = arrayOfNulls<BlendModeNone>(size)
    }
  }
}
