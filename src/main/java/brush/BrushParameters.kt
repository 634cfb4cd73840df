/*
 * Holds one stroke's brush settings and passes them through a Parcel as size, hardness and colour,
 * the order CREATOR reads them back in.
 */
package brush

import android.os.Parcel
import android.os.Parcelable

/** Size (relative to the image), hardness (0..1) and ARGB colour of one brush stroke. */
class BrushParameters(val size: Float, val hardness: Float, val color: Int) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeFloat(size)
    dest.writeFloat(hardness)
    dest.writeInt(color)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<BrushParameters> {
      // Kotlin evaluates the arguments left to right, so the reads match the write order.
      override fun createFromParcel(source: Parcel) = BrushParameters(source.readFloat(), source.readFloat(), source.readInt())
      override fun newArray(size: Int) = arrayOfNulls<BrushParameters>(size)
    }
  }
}
