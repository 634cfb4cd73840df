package ly.img.android.pesdk.ui.panels.item

/** The category of the stickers the user adds. */
class PersonalStickerCategoryItem : AssetItem("imgly_sticker_category_personal", null, null)
