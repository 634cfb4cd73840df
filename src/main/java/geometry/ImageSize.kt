package geometry

import android.os.Parcel
import android.os.Parcelable

/** A size in pixels. */
class ImageSize(val width: Int, val height: Int) : Parcelable {

  /** Width by height. */
  fun aspect(): Double = width.toDouble() / height

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(width)
    dest.writeInt(height)
  }

  companion object {
    @JvmField
    val ZERO = ImageSize(0, 0)

    /** No size chosen: the source's own size is used. */
    @JvmField
    val DEFAULT = ImageSize(0, 0)

    @JvmField
    val CREATOR = object : Parcelable.Creator<ImageSize> {
      override fun createFromParcel(source: Parcel) = ImageSize(source.readInt(), source.readInt())
      override fun newArray(size: Int) = arrayOfNulls<ImageSize>(size)
    }
  }
}
