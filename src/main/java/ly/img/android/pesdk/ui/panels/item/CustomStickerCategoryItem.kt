package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment

/** A sticker category whose stickers come from a custom sticker screen, which the sticker tool shows. */
class CustomStickerCategoryItem(
  id: String, name: String?, thumbnailSource: ImageSource?, val fragmentClass: Class<out CustomStickersFragment>
) : AssetItem(id, name, thumbnailSource)
