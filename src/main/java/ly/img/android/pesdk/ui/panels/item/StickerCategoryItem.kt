/*
 * An AssetItem whose children are the sticker list given at construction.
 */
package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.backend.decoder.ImageSource

/** A sticker category and its stickers. */
open class StickerCategoryItem(id: String, name: String?, thumbnailSource: ImageSource?, val stickers: List<StickerItem>) :
  AssetItem(id, name, thumbnailSource) {
  /**
   * Reads stickers on each call, so it returns that same list.
   */
  override val children: List<StickerItem> get() = stickers
}
