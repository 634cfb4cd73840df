/*
 * A filter given by a lookup table image: lutSize × lutSize tiles of a colour cube, lutOffset
 * pixels apart, scaled by lutScale.
 */
package filters

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import filter.FilterModel

class LutFilter(id: String, val lutImage: Bitmap, val lutSize: Int, val lutOffset: Int, val lutScale: Float) : FilterModel(id) {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    lutImage.writeToParcel(dest, flags)
    dest.writeInt(lutSize)
    dest.writeInt(lutOffset)
    dest.writeFloat(lutScale)
  }

  companion object CREATOR : Parcelable.Creator<LutFilter> {
    override fun createFromParcel(parcel: Parcel) = LutFilter(parcel.readString()!!, Bitmap.CREATOR.createFromParcel(parcel),
      parcel.readInt(), parcel.readInt(), parcel.readFloat())

    override fun newArray(size: Int) = arrayOfNulls<LutFilter>(size)
  }
}
