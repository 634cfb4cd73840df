/*
 * The sticker tool's UI settings: its colour list, the options of a selected sticker, the quick
 * options on the canvas and the sticker categories.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import asset.ColorSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.ColorActionItem2
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.PanelItem2
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.a_2
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorIds
import resources.DrawableResources
import resources.StringResources

class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** A header, then the colours offered for tint and ink. */
  val colorList: DataSourceArrayList<ColorItem> by ValueImpl(
      DataSourceArrayList<ColorItem>().apply {
        add(ColorHeaderItem(ColorIds.header))
        add(ColorItem(ColorIds.WHITE, ColorSource(0xFFFFFFFF.toInt())))
        add(ColorItem(ColorIds.BLACK, ColorSource(0xFF000000.toInt())))
        add(ColorItem(ColorIds.SHIP_COVE, ColorSource(0xFF66CCFF.toInt())))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /** The options of a selected sticker; the option panel shows those its tint mode allows. */
  private val optionsValue: ArrayList<PanelItem2> by ValueImpl(
      DataSourceArrayList<PanelItem2>().apply {
        add(ActionItem(14))
        add(ActionItem(13))
        add(ActionItem(16))
        add(ColorActionItem2(2, 0))
        add(ColorActionItem2(1, 0))
        add(ActionItem(12))
        add(ActionItem(10))
        add(ActionItem(11))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /** The canvas actions: add and delete, flip and to front, undo and redo. */
  private val quickOptionsValue: ArrayList<PanelItem2> by ValueImpl(
      DataSourceArrayList<PanelItem2>().also {
        ItemPanelBuilder.build(it, listOf(
            listOf(
                QuickOptionItem(0, StringResources.titleAdd, ImageSource.create(DrawableResources.iconAdd)),
                QuickOptionItem(7, StringResources.titleDelete, ImageSource.create(DrawableResources.iconDelete))
            ),
            listOf(
                QuickOptionItem(3, StringResources.titleFlip, ImageSource.create(DrawableResources.iconHorizontalFlip)),
                QuickOptionItem(6, StringResources.titleToFront, ImageSource.create(DrawableResources.iconToFront))
            ),
            listOf(ButtonItem(9, DrawableResources.iconUndo, false), ButtonItem(8, DrawableResources.iconRedo, false))
        ))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /** The sticker categories, in the order the tool shows them. */
  val categoryList: DataSourceArrayList<a_2> by ValueImpl(
      DataSourceArrayList<a_2>(), DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
      null, null, null, null, null
  )

  fun getOptions(): ArrayList<PanelItem2> = optionsValue

  fun getQuickOptions(): ArrayList<PanelItem2> = quickOptionsValue

  fun setCategoryList(list: List<a_2>) {
    categoryList.clear()
    categoryList.addAll(list)
  }

  /** Offers a sticker the user brought in the sticker list. */
  fun addItem(item: StickerItem) {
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
