package ly.img.android.pesdk.ui.panels.item

import assets.StickerConfig
import ly.img.android.pesdk.backend.decoder.ImageSource

/** A sticker of a category list; its id is the id of its StickerConfig asset. */
class StickerItem(id: String, name: String?, thumbnailSource: ImageSource?) : AssetItem(id, name, thumbnailSource) {
  companion object {
    /** The item of a sticker asset, showing the sticker itself. */
    @JvmStatic
    fun createFromAsset(config: StickerConfig) = StickerItem(config.id, null, config.source)
  }
}
