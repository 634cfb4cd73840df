/*
 * A sticker category of the sticker tool: a pack category by id, or a new one with its items.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class StickerCategoryClass {
  var identifier: String? = null
  var name: String? = null
  var thumbnailURI: ConfigUri? = null
  var items: Array<StickerItemClass>? = null
  var provider: StickerProvider? = null
}
