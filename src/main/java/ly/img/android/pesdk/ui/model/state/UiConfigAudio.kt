/*
 * Settings state for the audio tool's UI, valid only when the AUDIO feature is available. It holds
 * the tool's quick-option list and the categories of selectable audio tracks. Both are delegated to
 * ImglySettings.ValueImp with RevertStrategy.PRIMITIVE, and the public audioTrackLists getter
 * exposes the private track-list property. CREATOR restores the state from a Parcel through the
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.IconActionItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import resources.ColorIds
import resources.DrawableResources

import features.Feature

import datasource.DataSourceIdItemList

open class UiConfigAudio @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Returns the currently used audio track list.
   */
  val audioTrackLists: DataSourceIdItemList<CategoryItem>
    get() = audioTrackListsValue

  /**
   * It is final so subclasses cannot change it; the feature check comes directly from
   * hasFeature(Feature.AUDIO).
   */
  final override fun isFeatureEnabled(): Boolean = hasFeature(Feature.AUDIO)

  /**
   * Quick options of the audio tool.
   */
  val quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.ValueImp(
    DataSourceArrayList<OptionItem>().apply {
      // The default quick options are built from three groups: a delete icon action with id 1, a
      // play/pause quick option with id 0, and an empty group.
      ItemPanelBuilder.canvasActions(
        items = this,
        groups = listOf(
          listOf(IconActionItem(1,
            ColorIds.iconColor, ImageSource.create(DrawableResources.iconDelete))),
          listOf(QuickOptionItem(0,
            ColorIds.iconColor, ImageSource.create(DrawableResources.iconPlayPauseOption))),
          emptyList()
        )
      )
    },
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * This is the backing store that audioTrackLists returns, and it starts as an empty list.
   */
  private val audioTrackListsValue: DataSourceIdItemList<CategoryItem> by ImglySettings.ValueImp(
    DataSourceIdItemList<CategoryItem>(),
    DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
  )

  /**
   * It always reports that no integration is required.
   */
  override fun requiresIntegration(): Boolean {
    return false
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
      override fun createFromParcel(source: Parcel): UiConfigAudio = UiConfigAudio(source)

      override fun newArray(size: Int): Array<UiConfigAudio?> = arrayOfNulls(size)
    }
  }
}
