package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * The layout design of a text-design layer. TextDesignLayerSettings keeps it with CLONE_REVERT,
 * so a history step holds its own copy.
 */
open class TextDesign : Parcelable, Cloneable {

  public override fun clone(): TextDesign = super.clone() as TextDesign

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {}

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesign> {
      override fun createFromParcel(source: Parcel) = TextDesign()
      override fun newArray(size: Int) = arrayOfNulls<TextDesign>(size)
    }
  }
}
