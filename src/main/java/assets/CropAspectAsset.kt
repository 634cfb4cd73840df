package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset

/** A crop aspect ratio of width by height; a side of 0 or less means free cropping. */
class CropAspectAsset(id: String, val width: Int, val height: Int, val isHidden: Boolean) : Asset(id) {

  val isFreeAspect: Boolean
    get() = width <= 0 || height <= 0

  /** Width by height, -1 for a free aspect. */
  val aspectRatio: Float
    get() = if (isFreeAspect) -1f else width.toFloat() / height

  val value: Float
    get() = aspectRatio

  /** This aspect carries no crop mask. */
  val isCropMaskEnabled = false
  val cropMaskColor = 0
  val cropMaskCornerRadius = 0.5f

  fun shouldExportWithCropMask() = false

  override fun getAssetClass() = CropAspectAsset::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(width)
    dest.writeInt(height)
    dest.writeInt(if (isHidden) 1 else 0)
  }

  companion object {
    @JvmField
    val FREE_CROP = CropAspectAsset("imgly_crop_free", -1, -1, false)

    @JvmField
    val CREATOR = object : Parcelable.Creator<CropAspectAsset> {
      override fun createFromParcel(source: Parcel) =
        CropAspectAsset(source.readString()!!, source.readInt(), source.readInt(), source.readInt() == 1)

      override fun newArray(size: Int) = arrayOfNulls<CropAspectAsset>(size)
    }
  }
}
