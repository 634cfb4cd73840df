package extrafonts

import ly.img.android.pesdk.ui.panels.item.FontItem

/** Further fonts a configuration can pick by id; each id names its font file in res/raw. */
object ExtraFontPack {
  @JvmStatic
  fun getFontPack(): List<FontItem> = listOf(FontItem("imgly_font_mono", "Mono"))
}
