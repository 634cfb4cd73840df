/*
 * Holds the focus tool's UI settings: one list of FocusItems stored through an
 * ImglySettings.ValueImpl delegate, which can be rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigFocus(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Five FocusItems with ids 0 to 4, added in ascending order.
   */
  var optionList: DataSourceArrayList<FocusItem> by ImglySettings.ValueImpl(
      DataSourceArrayList<FocusItem>().apply {
        add(FocusItem(0, R.string.focus_none))
        add(FocusItem(1, R.string.focus_radial))
        add(FocusItem(2, R.string.focus_mirrored))
        add(FocusItem(3, R.string.focus_linear))
        add(FocusItem(4, R.string.focus_gaussian))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  companion object {
    // @JvmField turns CREATOR into the static field that Parcelable lookup expects.
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
      override fun createFromParcel(source: Parcel): UiConfigFocus {
        return UiConfigFocus(source)
      }

      override fun newArray(size: Int): Array<UiConfigFocus?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Calls straight through to ImglySettings.clone.
   */
  @Throws(CloneNotSupportedException::class)
  override fun clone() = super.clone()
}
