/*
 * The overlay list is built once when the settings are created. It starts with a single entry for
 * the none blend mode's identifier, and the blend mode list holds one item for each BlendMode
 * value, in declaration order. OverlayList adds a lookup by identifier. Both lists use
 * RevertStrategy.NONE.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.BlendModeNone
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItemEntity
import ly.img.android.pesdk.utils.DataSourceArrayList

/** The overlay tool's lists: the overlays offered (the none entry first) and the blend modes. */
open class UiConfigOverlay @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** The overlays offered, found by their asset id. */
  class OverlayList : DataSourceArrayList<OverlayItemEntity>() {
    /**
     * Returns the first entry whose identifier equals the given one, or null when none does.
     */
    fun findItem(identifier: String?): OverlayItemEntity? = firstOrNull { it.identifier == identifier }
  }

  val overlayList: OverlayList by ConfiguredProperty(
    OverlayList().apply { add(OverlayItemEntity(BlendModeNone.NONE.identifier)) }, null, RevertStrategy.NONE, true, arrayOf()
  )

  val blendModeList: DataSourceArrayList<BlendModeItem> by ConfiguredProperty(
    DataSourceArrayList<BlendModeItem>().apply { BlendMode.values().forEach { add(BlendModeItem(it)) } }, null, RevertStrategy.NONE, true, arrayOf()
  )

  /**
   * Reports these settings as not persistent.
   */
  override fun isPersistent() = false

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigOverlay> {
      override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)
      override fun newArray(size: Int) = arrayOfNulls<UiConfigOverlay>(size)
    }
  }
}
