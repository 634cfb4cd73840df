/*
 * The camera screen's filter list: one entry per filter id, shown in that order. It starts empty;
 * the filters themselves are the FilterModel assets of AssetConfig.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import datasource.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AssetItem

class UiConfigFilter @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  /** The filter list. */
  val filterList: DataSourceIdItemList<AssetItem> by ImglySettings.ValueImpl(
    DataSourceIdItemList<AssetItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
    null, null, null, null, null
  )

  companion object CREATOR : Parcelable.Creator<UiConfigFilter> {
    override fun createFromParcel(parcel: Parcel) = UiConfigFilter(parcel)

    override fun newArray(size: Int) = arrayOfNulls<UiConfigFilter>(size)
  }
}
