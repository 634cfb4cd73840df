package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import textdesign.TextDesignAsset

/**
 * The layout design of a text-design layer. TextDesignLayerSettings keeps it with CLONE_REVERT,
 * so a history step holds its own copy.
 */
open class TextDesign(id: String = "") : TextDesignAsset(id), Cloneable {

  public override fun clone(): TextDesign = super.clone() as TextDesign

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesign> {
      override fun createFromParcel(source: Parcel) = TextDesign(source.readString()!!)
      override fun newArray(size: Int) = arrayOfNulls<TextDesign>(size)
    }
  }
}
