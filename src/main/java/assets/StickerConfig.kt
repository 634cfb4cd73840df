package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset

/** An image sticker that can be placed on the canvas. */
class StickerConfig private constructor(parcel: Parcel) : Asset(parcel) {

  override fun getAssetClass() = StickerConfig::class.java

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<StickerConfig> {
      override fun createFromParcel(source: Parcel) = StickerConfig(source)
      override fun newArray(size: Int) = arrayOfNulls<StickerConfig>(size)
    }
  }
}
