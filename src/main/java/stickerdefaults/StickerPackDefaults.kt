package stickerdefaults

import core.DefaultImages
import firststickerpack.FirstStickerPackProvider
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import secondstickerpack.SecondStickerPackProvider
import thirdstickerpack.ThirdStickerPackProvider

/** The category of all bundled stickers. */
class StickerPackDefaults : StickerCategoryItem(
  "imgly_sticker_category_defaults", null, ImageSource.create(DefaultImages.DefaultThumbnail),
  FirstStickerPackProvider.getStickerPack() + SecondStickerPackProvider.getStickerPack() + ThirdStickerPackProvider.getStickerPack()
)
