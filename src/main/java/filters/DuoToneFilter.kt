/* A filter that maps dark tones to darkColor and light tones to lightColor. */
package filters

import android.os.Parcel
import android.os.Parcelable
import filter.FilterModel

class DuoToneFilter(id: String, val darkColor: Int, val lightColor: Int) : FilterModel(id) {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(darkColor)
    dest.writeInt(lightColor)
  }

  companion object CREATOR : Parcelable.Creator<DuoToneFilter> {
    override fun createFromParcel(parcel: Parcel) = DuoToneFilter(parcel.readString()!!, parcel.readInt(), parcel.readInt())

    override fun newArray(size: Int) = arrayOfNulls<DuoToneFilter>(size)
  }
}
