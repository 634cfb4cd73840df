package defaultfonts

import ly.img.android.pesdk.ui.panels.item.FontItem

/** The fonts the text tool offers by default; each id names its font file in res/raw. */
object DefaultFontPack {
  @JvmStatic
  fun getFontPack(): List<FontItem> = listOf(FontItem("imgly_font_serif", "Serif"))
}
