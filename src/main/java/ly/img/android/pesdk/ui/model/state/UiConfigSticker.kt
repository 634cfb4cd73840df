/*
 * Builds each list when the settings are created, in the order in which entries are added.
 * onAttachedState then removes the duration option unless the edition is VESDK. The option lists
 * are private, so getOptions and getQuickOptions are how other code reads them. Both return the
 * live lists. The category list starts empty, and setCategoryList and addItem fill it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import asset.ColorSource
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.ColorActionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorIds
import resources.DrawableResources
import sdk.Edition

/**
 * The sticker tool's lists, by the option ids the options panel acts on: the colours for tint and
 * ink, the options (replace, ink and tint colour, brightness, contrast, saturation, opacity,
 * duration) and the quick options (flip, remove, duplicate, undo, redo).
 */
open class UiConfigSticker @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Three colours, shown as white, black and ship cove in that order. The list is public, so the
   * app can change it before the tool opens.
   */
  val colorList: DataSourceArrayList<ColorItem> by ConfiguredProperty(
    DataSourceArrayList<ColorItem>().apply {
      add(ColorItem(ColorIds.WHITE, ColorSource(0xFFFFFFFF.toInt())))
      add(ColorItem(ColorIds.BLACK, ColorSource(0xFF000000.toInt())))
      add(ColorItem(ColorIds.SHIP_COVE, ColorSource(0xFF66CCFF.toInt())))
    }, null, RevertStrategy.NONE, true, arrayOf()
  )

  /**
   * Each entry pairs an option id with the string resource for its label. ColorActionItem marks
   * the ink and tint entries as colour choices.
   */
  private val optionList: DataSourceArrayList<AbstractOptionItem> by ConfiguredProperty(
    DataSourceArrayList<AbstractOptionItem>().apply {
      add(ActionItem(14, R.string.option_replace))
      add(ColorActionItem(2, R.string.option_ink))
      add(ColorActionItem(1, R.string.option_tint))
      add(ActionItem(12, R.string.adjustment_brightness))
      add(ActionItem(10, R.string.adjustment_contrast))
      add(ActionItem(11, R.string.adjustment_saturation))
      add(ActionItem(13, R.string.option_opacity))
      add(ActionItem(16, R.string.option_duration))
    }, null, RevertStrategy.NONE, true, arrayOf()
  )

  /**
   * The ids do not follow list order: here undo (9) comes before redo (8).
   */
  private val quickOptionList: DataSourceArrayList<AbstractOptionItem> by ConfiguredProperty(
    DataSourceArrayList<AbstractOptionItem>().apply {
      add(QuickOptionItem(3, R.string.panels_sticker_flip_horizontal, DrawableResources.iconHorizontalFlip))
      add(QuickOptionItem(4, R.string.panels_sticker_flip_vertical, R.drawable.panels_icon_flip_vertical))
      add(QuickOptionItem(6, R.string.panels_sticker_remove, DrawableResources.iconDelete))
      add(QuickOptionItem(7, R.string.panels_sticker_duplicate, R.drawable.panels_icon_option))
      add(QuickOptionItem(9, R.string.panels_undo, DrawableResources.imgly_icon_undo))
      add(QuickOptionItem(8, R.string.panels_redo, DrawableResources.imgly_icon_redo))
    }, null, RevertStrategy.NONE, true, arrayOf()
  )

  /** The sticker categories, in the order the sticker tool shows them. */
  val categoryList: DataSourceArrayList<AssetItem> by ConfiguredProperty(DataSourceArrayList<AssetItem>(), null, RevertStrategy.NONE, true, arrayOf())

  fun setCategoryList(list: List<AssetItem>) {
    // Replaces the contents of the same list object, so code that holds categoryList sees the new
    // categories.
    categoryList.clear()
    categoryList.addAll(list)
  }

  /**
   * Returns the live list, not a copy, so removing or adding entries changes what the sticker tool
   * shows.
   */
  fun getOptions(): ArrayList<AbstractOptionItem> = optionList

  fun getQuickOptions(): ArrayList<AbstractOptionItem> = quickOptionList

  /** The duration option (16) is for videos alone. */
  override fun onAttachedState() {
    super.onAttachedState()
    // Removes every option with id 16 when the edition is not VESDK. When none is left, the call
    // changes nothing.
    if (edition != Edition.VESDK) optionList.removeAll { it.id == 16 }
  }

  override fun isPersistent() = false

  /** Offers a sticker the user brought in the sticker list. */
  fun addItem(item: StickerItem) {
    // Appends the item after the configured categories; StickerItem is accepted where an AssetItem
    // is expected.
    categoryList.add(item)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigSticker> {
      override fun createFromParcel(source: Parcel) = UiConfigSticker(source)
      override fun newArray(size: Int) = arrayOfNulls<UiConfigSticker>(size)
    }
  }
}
