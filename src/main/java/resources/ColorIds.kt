/*
 * String ids of the labels of colour entries and quick options.
 */
package resources

/**
 * Every field holds an R.string id named like its resource, except header, which reuses
 * FAVORITE_LIST_HEADER.
 */
object ColorIds {
  @JvmField val iconColor = R.string.iconColor
  /**
   * From M to d, each one-letter field takes the string resource of the same letter.
   */
  @JvmField val M = R.string.M
  @JvmField val o = R.string.o
  @JvmField val s = R.string.s
  @JvmField val h = R.string.h
  @JvmField val e = R.string.e
  @JvmField val j = R.string.j
  @JvmField val f = R.string.f
  @JvmField val p = R.string.p
  @JvmField val m = R.string.m
  @JvmField val n = R.string.n
  @JvmField val q = R.string.q
  @JvmField val l = R.string.l
  @JvmField val g = R.string.g
  @JvmField val t = R.string.t
  @JvmField val k = R.string.k
  @JvmField val i = R.string.i
  @JvmField val d = R.string.d
  /**
   * Two button label strings, named like their resources.
   */
  @JvmField val imgly_button_bgremoval = R.string.imgly_button_bgremoval
  @JvmField val imgly_button_toggle = R.string.imgly_button_toggle
  /**
   * Lower-case colour names, white through turquoise; the upper-case set below is a separate group
   * of ids.
   */
  @JvmField val white = R.string.white
  @JvmField val gray = R.string.gray
  @JvmField val black = R.string.black
  @JvmField val lightBlue = R.string.lightBlue
  @JvmField val blue = R.string.blue
  @JvmField val purple = R.string.purple
  @JvmField val violet = R.string.violet
  @JvmField val pink = R.string.pink
  @JvmField val red = R.string.red
  @JvmField val orange = R.string.orange
  @JvmField val gold = R.string.gold
  @JvmField val yellow = R.string.yellow
  @JvmField val lime = R.string.lime
  @JvmField val green = R.string.green
  @JvmField val turquoise = R.string.turquoise
  @JvmField val FAVORITE_LIST_HEADER = R.string.FAVORITE_LIST_HEADER
  /**
   * Same id as FAVORITE_LIST_HEADER, so both names, and StringResources.colorHeaderTitle, reach
   * one string.
   */
  @JvmField val header = R.string.FAVORITE_LIST_HEADER
  /**
   * Upper-case colour entries, each tied to its own string; TURQUOISE and turquoise are distinct
   * fields.
   */
  @JvmField val WHITE = R.string.WHITE
  @JvmField val SPANISH_GRAY = R.string.SPANISH_GRAY
  @JvmField val BLACK = R.string.BLACK
  @JvmField val SHIP_COVE = R.string.SHIP_COVE
  @JvmField val FONT_DARK_BLUE_FOR_BLACK_TEXT = R.string.FONT_DARK_BLUE_FOR_BLACK_TEXT
  @JvmField val BABY_BLUE = R.string.BABY_BLUE
  @JvmField val ALTO = R.string.ALTO
  @JvmField val THISTLE = R.string.THISTLE
  @JvmField val FONT_WHITE_FOR_WHITE_TEXT = R.string.FONT_WHITE_FOR_WHITE_TEXT
  @JvmField val GIN = R.string.GIN
  @JvmField val PICTON_BLUE = R.string.PICTON_BLUE
  @JvmField val APRICOT = R.string.APRICOT
  @JvmField val ARGENT = R.string.ARGENT
  @JvmField val LOCHMARA = R.string.LOCHMARA
  @JvmField val TURQUOISE = R.string.TURQUOISE
  /**
   * ALPHA_COLOR is a string id too, not a colour value.
   */
  @JvmField val ALPHA_COLOR = R.string.ALPHA_COLOR
}
