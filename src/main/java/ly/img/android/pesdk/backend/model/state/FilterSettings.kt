/*
 * The filter chosen in the filter tool and its intensity; each write dispatches
 * FilterSettings.FILTER or FilterSettings.INTENSITY.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import filter.FilterModel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class FilterSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  /**
   * Starts as null, so getFilter returns null until setFilter runs. The setter takes only a
   * non-null model, so it cannot set the filter back to null.
   */
  private var filterValue: FilterModel? by ImglySettings.ValueImp(
    null, FilterModel::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.FILTER"),
    null, null, null, null, null
  )
  /**
   * Defaults to 1. The boxed java.lang.Float class is passed, because Float::class.java alone
   * would be the primitive float type.
   */
  private var intensityValue: Float by ImglySettings.ValueImp(
    1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.INTENSITY"),
    null, null, null, null, null
  )

  fun getFilter(): FilterModel? = filterValue

  fun setFilter(filter: FilterModel) {
    filterValue = filter
  }

  fun getIntensity(): Float = intensityValue

  fun setIntensity(value: Float) {
    intensityValue = value
  }

  /** The current filter; [FilterModel.NONE] while none is set. */
  fun getFilterOrNone(): FilterModel = filterValue ?: FilterModel.NONE

  /**
   * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
   * needs. It rebuilds settings through the parcel constructor.
   */
  companion object CREATOR : Parcelable.Creator<FilterSettings> {
    override fun createFromParcel(parcel: Parcel) = FilterSettings(parcel)

    override fun newArray(size: Int) = arrayOfNulls<FilterSettings>(size)
  }
}
