/*
 * Builds the second bundled pack: a category and one sticker, both showing imgly_sticker_second.
 */
package secondstickerpack

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/** A bundled sticker pack: its category and its stickers (new entries on each call). */
object SecondStickerPackProvider {
  /**
   * Builds a new category on each call, listing the stickers of a fresh getStickerPack call.
   */
  @JvmStatic
  fun getStickerCategory(): AssetItem =
    StickerCategoryItem("imgly_sticker_category_second", "Second", ImageSource.create(R.drawable.imgly_sticker_second), getStickerPack().toList())

  /**
   * One sticker; StickerPackDefaults also puts it in the defaults category.
   */
  @JvmStatic
  fun getStickerPack(): Collection<StickerItem> =
    listOf(StickerItem("imgly_sticker_second", "Second", ImageSource.create(R.drawable.imgly_sticker_second)))
}
