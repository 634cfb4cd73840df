package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import kotlin.math.abs

/**
 * A frame made for one crop aspect (any aspect when null), with its scale relative to the image
 * and the group of frames of the same look.
 */
class FrameAsset(
  id: String,
  private val aspect: CropAspectAsset?,
  private val relativeScale: Float,
  private val groupId: Int
) : Asset(id) {

  fun getRelativeScale() = relativeScale

  fun getGroupId() = groupId

  fun isNone() = id == NONE.id

  fun matchesAspect(cropAspect: CropAspectAsset) =
    aspect == null || abs(aspect.aspectRatio - cropAspect.aspectRatio) < 0.01f

  override fun getAssetClass() = FrameAsset::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(aspect, flags)
    dest.writeFloat(relativeScale)
    dest.writeInt(groupId)
  }

  companion object {
    @JvmField
    val NONE = FrameAsset("imgly_frame_none", null, 0f, -1)

    @JvmField
    val CREATOR = object : Parcelable.Creator<FrameAsset> {
      override fun createFromParcel(source: Parcel) = FrameAsset(
        source.readString()!!,
        source.readParcelable(CropAspectAsset::class.java.classLoader),
        source.readFloat(),
        source.readInt()
      )

      override fun newArray(size: Int) = arrayOfNulls<FrameAsset>(size)
    }
  }
}
