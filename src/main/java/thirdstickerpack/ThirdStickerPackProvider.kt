/*
 * Builds the third bundled pack: a category and one sticker, both showing imgly_sticker_third.
 */
package thirdstickerpack

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/** A bundled sticker pack: its category and its stickers (new entries on each call). */
object ThirdStickerPackProvider {
  /**
   * The category's id differs from its sticker's id, while both use the same drawable.
   */
  @JvmStatic
  fun getStickerCategory(): AssetItem =
    StickerCategoryItem("imgly_sticker_category_third", "Third", ImageSource.create(R.drawable.imgly_sticker_third), getStickerPack().toList())

  /**
   * A new one-item list on each call; StickerPackDefaults appends it last.
   */
  @JvmStatic
  fun getStickerPack(): Collection<StickerItem> =
    listOf(StickerItem("imgly_sticker_third", "Third", ImageSource.create(R.drawable.imgly_sticker_third)))
}
