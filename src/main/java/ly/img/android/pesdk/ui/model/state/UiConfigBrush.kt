/*
 * Holds the brush tool's UI settings: the color palette, the hardness and size bounds, and the
 * item lists for the brush panels, each kept in an ImglySettings.ValueImpl delegate built from a
 * default value and its Java class. The object is either created empty or rebuilt from a Parcel
 * through CREATOR. Callers read the lists and bounds directly. The default brush color is resolved
 * lazily: an explicit color set by withDefaultBrushColor wins; otherwise resolveDefaultBrushColor
 * takes it from the first real entry in the palette and remembers it.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import brushresources.ImageIds
import brushresources.TextIds
import asset.ColorSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IconActionItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SeparatorItem
import ly.img.android.pesdk.ui.panels.item.SpacerItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorIds
import resources.DrawableResources

class UiConfigBrush(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Default palette: one ColorHeaderItem followed by sixteen ColorItems. The order matters because
   * resolveDefaultBrushColor takes the first entry that is not a header.
   */
  private var colorList: DataSourceArrayList<ColorItem> by ImglySettings.ValueImpl(
      DataSourceArrayList<ColorItem>().apply {
        add(ColorHeaderItem(ColorIds.o))
        add(ColorItem(ColorIds.s, ColorSource(0xFFFFFFFF.toInt())))
        add(ColorItem(ColorIds.h, ColorSource(0xFF7D7D7D.toInt())))
        add(ColorItem(ColorIds.e, ColorSource(0xFF000000.toInt())))
        add(ColorItem(ColorIds.j, ColorSource(0xFF66CCFF.toInt())))
        add(ColorItem(ColorIds.f, ColorSource(0xFF6686FF.toInt())))
        add(ColorItem(ColorIds.p, ColorSource(0xFF8666FF.toInt())))
        add(ColorItem(ColorIds.m, ColorSource(0xFFBD67E3.toInt())))
        add(ColorItem(ColorIds.n, ColorSource(0xFFFF65CB.toInt())))
        add(ColorItem(ColorIds.q, ColorSource(0xFFE75050.toInt())))
        add(ColorItem(ColorIds.l, ColorSource(0xFFF28855.toInt())))
        add(ColorItem(ColorIds.g, ColorSource(0xFFFECC66.toInt())))
        add(ColorItem(ColorIds.t, ColorSource(0xFFFFF763.toInt())))
        add(ColorItem(ColorIds.k, ColorSource(0xFFCBFF65.toInt())))
        add(ColorItem(ColorIds.i, ColorSource(0xFF9CEF96.toInt())))
        add(ColorItem(ColorIds.d, ColorSource(0xFF54FFEA.toInt())))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Stays null until withDefaultBrushColor sets it or resolveDefaultBrushColor caches a palette
   * color, so null means "derive from colorList".
   */
  private var defaultBrushColor: Int? by ImglySettings.ValueImpl(
      null,
      Int::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Upper hardness bound, default 1f; the lower bound is minimumHardness below.
   */
  var maximumHardness: Float by ImglySettings.ValueImpl(
      1f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )
  /**
   * Lower hardness bound, default 0.01f. Neither setter compares it against maximumHardness.
   */
  var minimumHardness: Float by ImglySettings.ValueImpl(
      0.01f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Upper size bound, default 0.125f, paired with minimumSize below.
   */
  var maximumSize: Float by ImglySettings.ValueImpl(
      0.125f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )
  /**
   * Lower size bound, default 0f.
   */
  var minimumSize: Float by ImglySettings.ValueImpl(
      0.0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Default order: an action item, an ItemPanelBuilder entry and one quick option between two
   * separators, then two buttons.
   */
  val quickOptionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.ValueImpl(
      DataSourceArrayList<AbstractOptionItem>().apply {
        // @formatter:off
        add(IconActionItem(7, TextIds.c, ImageSource.create(DrawableResources.f)))
        add(ItemPanelBuilder(48))
        add(SeparatorItem(1))
        add(QuickOptionItem(6, TextIds.a, ImageSource.create(DrawableResources.F)))
        add(SeparatorItem(1))
        // @formatter:on
        add(ButtonItem(3, DrawableResources.T, false))
        add(ButtonItem(2, DrawableResources.A, false))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * A SpacerItem comes first, followed by two IconItems.
   */
  val optionList: DataSourceArrayList<IconItem> by ImglySettings.ValueImpl(
      DataSourceArrayList<IconItem>().apply {
        add(SpacerItem(4, 0))
        add(IconItem(1, TextIds.e, ImageSource.create(DrawableResources.k)))
        add(IconItem(5, TextIds.d, ImageSource.create(ImageIds.a)))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null
  )

  /**
   * Exposes the palette list as a plain ArrayList; resolveDefaultBrushColor reads the palette
   * through this getter.
   */
  val colors: ArrayList<ColorItem>
    get() = colorList

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
      override fun createFromParcel(source: Parcel): UiConfigBrush {
        return UiConfigBrush(source)
      }

      override fun newArray(size: Int): Array<UiConfigBrush?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Returns the same instance so calls can be chained. Once this is set, resolveDefaultBrushColor
   * returns the value unchanged and never looks at the palette.
   */
  fun withDefaultBrushColor(defaultColor: Int) = this.apply {
    defaultBrushColor = defaultColor
  }

  /**
   * With the default palette, the header is skipped and the first ColorItem's color (0xFFFFFFFF as
   * an Int) is returned and stored in defaultBrushColor. A later call then returns that stored
   * value directly.
   */
  fun resolveDefaultBrushColor(): Int {

    val currentDefault = defaultBrushColor
    if (currentDefault == null) {

      val colorItems = colors
      // This fails only when the palette is completely empty. A palette that holds only headers
      // gets past this check and ends at the Color.WHITE fallback.
      if (colorItems.size <= 0) {
        throw RuntimeException(
            "The UiConfigBrush.colorList is empty, please provide at minimum "
                + "one item or set UiConfigBrush.setDefaultBrushColor(String id)"
        )
      }

      // This will by default choose the first color or fallback to white
      // if anything else fail
      return colorItems.firstOrNull {
        // Header entries carry no usable color, so the search skips them.
        it !is ColorHeaderItem
      }?.colorSource?.color
          ?.also {
            // Caches the color only when one is found. The Color.WHITE fallback is not stored, so
            // every call repeats the search.
            defaultBrushColor = it
          }
          ?: Color.WHITE
    }
    return currentDefault
  }

  /**
   * Delegates to ImglySettings.clone and keeps the declared CloneNotSupportedException for Java
   * callers.
   */
  @Throws(CloneNotSupportedException::class)
  override fun clone() = super.clone()
}
