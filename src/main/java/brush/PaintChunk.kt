/*
 * Holds one brush stroke and its parcel form: the nested BrushParameters first, then the points as
 * a length-prefixed float array.
 */
package brush

import android.os.Parcel
import android.os.Parcelable

/** One stroke: its brush and its points as interleaved x,y pairs in image coordinates. */
class PaintChunk(val params: BrushParameters, val points: FloatArray) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(params, flags)
    dest.writeFloatArray(points)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PaintChunk> {
      // The !! assertions make a parcel missing either part fail instead of giving a stroke
      // without brush or points.
      override fun createFromParcel(source: Parcel) = PaintChunk(
        source.readParcelable(BrushParameters::class.java.classLoader)!!,
        source.createFloatArray()!!
      )
      override fun newArray(size: Int) = arrayOfNulls<PaintChunk>(size)
    }
  }
}
