/*
 * A sticker of a configured category: a pack sticker by id, or a new one with its image uri.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class StickerItemClass {
  var identifier: String? = null
  var name: String? = null
  var thumbnailURI: ConfigUri? = null
  var stickerURI: ConfigUri? = null
  var tintMode: TintMode? = null
}
