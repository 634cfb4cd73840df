/*
 * Holds the text tool's configuration: option and quick-option item lists, font and font-preview
 * lists, text and background color lists, and default font, color and alignment values, each kept
 * as a ConfiguredProperty of ImglySettings. A callback on fontList rebuilds fontPreviewList from
 * scratch on every change, so the previews mirror the fonts in order. The default getters fill in
 * missing values lazily: the first call with nothing set copies a value from the matching list and
 * stores it, so later edits to that list no longer change the default. onAttachedState trims
 * optionList by license edition, and CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.ColorPreviewActionItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.AlignmentActionItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.QuickActionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.DividerItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import datasource.DataSourceIdItemList
import sdk.Edition
import defaultfonts.DefaultFontPack
import asset.ColorSource
import resources.DrawableResources
import resources.ColorIds
import resources.StringResources

/**
 * Configuration for top level text options
 */
class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The Top level options. Is a list of [AbstractOptionItem].
     */
    val optionList by ConfiguredProperty(DataSourceArrayList<AbstractOptionItem>().apply {
        // Removed again in onAttachedState unless the product is VESDK.
        add(ActionItem(13, R.string.option_duration))
        add(ActionItem(2, StringResources.pesdk_text_fontSelection_title_name))
        add(ColorPreviewActionItem(3, 0))
        add(ColorPreviewActionItem(4, 0))
        // The alignment item starts at CENTER, the same value defaultTextAlignmentValue starts
        // with below.
        add(AlignmentActionItem(5, R.string.option_alignment, Paint.Align.CENTER))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)


    /**
     * These are the quick options of the text tool.
     */
    val quickOptionsList by ConfiguredProperty(DataSourceArrayList<AbstractOptionItem>().apply {
        add(QuickActionItem(0, StringResources.titleAdd))
        add(QuickActionItem(9, StringResources.titleDelete))

        // Both dividers use id 1, so an id alone does not tell them apart.
        add(DividerItem(1))

        add(QuickOptionItem(8, StringResources.pesdk_text_fontSelection_title_name,
                DrawableResources.fontOptionIcon))

        add(DividerItem(1))
        add(ButtonItem(11, DrawableResources.toggleVisibilityIcon, false))
        add(ButtonItem(12, DrawableResources.changeCanvasColorIcon, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * A list of [FontItem]'s, the default pack's at first; every change of it rebuilds [fontPreviewList].
     */
    val fontList by ConfiguredProperty(DataSourceIdItemList<FontItem>().apply {
        addAll(DefaultFontPack.getFontPack())
        // Keeps fontPreviewList in sync with this list.
        addCallback(object : DataSourceArrayList.Callback {
            // Every add, change or removal, single or ranged, clears fontPreviewList and rebuilds
            // it from the whole data list instead of patching one index, so the index and count
            // arguments go unused.
            override fun onItemAdded(data: List<*>, index: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun onItemChanged(data: List<*>, index: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            // Nothing is done before a removal; onItemRemoved rebuilds once the item is gone, so
            // the previews never keep it.
            override fun onItemPreRemove(data: List<*>, index: Int) {
            }

            override fun onItemRangeAdded(data: List<*>, startIndex: Int, count: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun onItemRemoved(data: List<*>, index: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun onListChanged(data: List<*>) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun onItemRangePreRemove(data: List<*>, startIndex: Int, count: Int) {
            }

            override fun onItemRangeRemoved(data: List<*>, startIndex: Int, count: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }
        })
    }, DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Appends one FontPreviewItem per FontItem in fontItems, keeping their order and skipping
     * entries of any other type; callers clear the target first. Example: fonts [A, B] give
     * previews [A, B] with the same font ids and names.
     */
    private fun buildFontPreviews(fontItems: List<*>, fontPreviewItems: DataSourceIdItemList<FontPreviewItem>): DataSourceIdItemList<FontPreviewItem> {
        for (item in fontItems) {
            if (item is FontItem) {
                fontPreviewItems.add(FontPreviewItem(item.getFontId(), item.name))
            }
        }
        return fontPreviewItems
    }

    /**
     * Starts with the previews of fontList and is filled only by the fontList callback; anything
     * added to it directly is wiped by the next change to fontList.
     */
    val fontPreviewList: DataSourceIdItemList<FontPreviewItem> by ConfiguredProperty(buildFontPreviews(fontList, DataSourceIdItemList()), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * You can use this list by adding and removing color items  to the list.
     */
    val textColorList by ConfiguredProperty(DataSourceArrayList<ColorItem>().apply {

        // The header comes first; resolveTextColor skips it and uses the next entry, WHITE, as the
        // default text color.
        add(ColorHeaderItem(ColorIds.FAVORITE_LIST_HEADER))
        add(ColorItem(ColorIds.WHITE, ColorSource(0xFFFFFFFF.toInt())))
        add(ColorItem(ColorIds.SPANISH_GRAY, ColorSource(0xFF7D7D7D.toInt())))
        add(ColorItem(ColorIds.BLACK, ColorSource(0xFF000000.toInt())))
        add(ColorItem(ColorIds.SHIP_COVE, ColorSource(0xFF66CCFF.toInt())))
        add(ColorItem(ColorIds.FONT_DARK_BLUE_FOR_BLACK_TEXT, ColorSource(0xFF6686FF.toInt())))
        add(ColorItem(ColorIds.BABY_BLUE, ColorSource(0xFF8666FF.toInt())))
        add(ColorItem(ColorIds.ALTO, ColorSource(0xFFBD67E3.toInt())))
        add(ColorItem(ColorIds.THISTLE, ColorSource(0xFFFF65CB.toInt())))
        add(ColorItem(ColorIds.FONT_WHITE_FOR_WHITE_TEXT, ColorSource(0xFFE75050.toInt())))
        add(ColorItem(ColorIds.GIN, ColorSource(0xFFF28855.toInt())))
        add(ColorItem(ColorIds.PICTON_BLUE, ColorSource(0xFFFECC66.toInt())))
        add(ColorItem(ColorIds.APRICOT, ColorSource(0xFFFFF763.toInt())))
        add(ColorItem(ColorIds.ARGENT, ColorSource(0xFFCBFF65.toInt())))
        add(ColorItem(ColorIds.LOCHMARA, ColorSource(0xFF9CEF96.toInt())))
        add(ColorItem(ColorIds.TURQUOISE, ColorSource(0xFF54FFEA.toInt())))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * You can use this list by adding and removing color items  to the list.
     */
    val textBackgroundColorList by ConfiguredProperty(DataSourceArrayList<ColorItem>().apply {

        add(ColorHeaderItem(ColorIds.FAVORITE_LIST_HEADER))
        // This extra entry sits right after the header, so resolveTextBackgroundColor picks
        // ALPHA_COLOR, not WHITE as the text color list would.
        add(ColorItem(ColorIds.ALPHA_COLOR, ColorSource(0x000000)))
        add(ColorItem(ColorIds.WHITE, ColorSource(0xFFFFFFFF.toInt())))
        add(ColorItem(ColorIds.SPANISH_GRAY, ColorSource(0xFF7D7D7D.toInt())))
        add(ColorItem(ColorIds.BLACK, ColorSource(0xFF000000.toInt())))
        add(ColorItem(ColorIds.SHIP_COVE, ColorSource(0xFF66CCFF.toInt())))
        add(ColorItem(ColorIds.FONT_DARK_BLUE_FOR_BLACK_TEXT, ColorSource(0xFF6686FF.toInt())))
        add(ColorItem(ColorIds.BABY_BLUE, ColorSource(0xFF8666FF.toInt())))
        add(ColorItem(ColorIds.ALTO, ColorSource(0xFFBD67E3.toInt())))
        add(ColorItem(ColorIds.THISTLE, ColorSource(0xFFFF65CB.toInt())))
        add(ColorItem(ColorIds.FONT_WHITE_FOR_WHITE_TEXT, ColorSource(0xFFE75050.toInt())))
        add(ColorItem(ColorIds.GIN, ColorSource(0xFFF28855.toInt())))
        add(ColorItem(ColorIds.PICTON_BLUE, ColorSource(0xFFFECC66.toInt())))
        add(ColorItem(ColorIds.APRICOT, ColorSource(0xFFFFF763.toInt())))
        add(ColorItem(ColorIds.ARGENT, ColorSource(0xFFCBFF65.toInt())))
        add(ColorItem(ColorIds.LOCHMARA, ColorSource(0xFF9CEF96.toInt())))
        add(ColorItem(ColorIds.TURQUOISE, ColorSource(0xFF54FFEA.toInt())))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Null means not yet set; resolveTextColor fills it on its first call, and setDefaultTextColor
     * overwrites it.
     */
    private var defaultTextColorRaw by ConfiguredProperty<Int?>(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Null means not yet set; resolveTextBackgroundColor fills it on its first call.
     */
    private var defaultTextBackgroundColor by ConfiguredProperty<Int?>(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Null until getDefaultFontId copies the first font's id into it.
     */
    private var defaultFontIdValue by ConfiguredProperty<String?>(null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * Starts at CENTER, so getDefaultTextAlignment returns CENTER unless the value is changed.
     */
    private var defaultTextAlignmentValue by ConfiguredProperty<Paint.Align?>(Paint.Align.CENTER, Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Returns the stored font id or, if none, takes the id of fontList's first item and stores it;
     * later calls return that id even after fontList changes.
     */
    fun getDefaultFontId(): String {
        var font: String? = defaultFontIdValue
        if (font == null) {
            // Example: fontList [A, B] with nothing stored gives A's id, which is then kept.
            font = fontList.firstOrNull()?.getFontId()
            defaultFontIdValue = font
            if (font == null) {
                // Reached only when nothing is stored and fontList is empty.
                throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item or set UiConfigText.setDefaultFont(String id)")
            }
        }
        return font
    }

    fun getDefaultTextAlignment(): Paint.Align? {
        return defaultTextAlignmentValue
    }

    /**
     * Returns the default text background color. If none is set, the color of the first
     * item of [textBackgroundColorList] that is no [ColorHeaderItem] is taken over and stored.
     */
    fun resolveTextBackgroundColor(): Int {
        // A stored color returns at once, so the list is read only on the first call.
        val color = defaultTextBackgroundColor
        if (color != null) {
            return color
        }
        // Checks for an empty list; a non-empty list guarantees the loop below assigns colorItem
        // at least once.
        if (textBackgroundColorList.size <= 0) {
            throw RuntimeException("The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)")
        }
        var colorItem: ColorItem? = null
        // Stops at the first entry that is not a ColorHeaderItem; if every entry is a header, the
        // loop ends on the last one and that header's color is used.
        for (item in textBackgroundColorList) {
            colorItem = item
            if (item !is ColorHeaderItem) {
                break
            }
        }
        // The resolved color is stored, so removing or reordering list items later does not change
        // the result.
        val resolved = colorItem!!.getColorSource().getColor()
        defaultTextBackgroundColor = resolved
        return resolved
    }

    /**
     * Returns the default text color. If none is set, the color of the first
     * item of [textColorList] that is no [ColorHeaderItem] is taken over and stored.
     */
    fun resolveTextColor(): Int {
        // Same steps as resolveTextBackgroundColor, applied to textColorList and
        // defaultTextColorRaw.
        val color = defaultTextColorRaw
        if (color != null) {
            return color
        }
        // An empty list with no stored color ends in this exception instead of a default.
        if (textColorList.size <= 0) {
            throw RuntimeException("The UiConfigText.textColorList is empty, please provide at minimum one item or set UiConfigText.setDefaultTextColor(int color)")
        }
        var colorItem: ColorItem? = null
        // Example: with the default list the header is skipped and WHITE's color is returned and
        // stored.
        for (item in textColorList) {
            colorItem = item
            if (item !is ColorHeaderItem) {
                break
            }
        }
        val resolved = colorItem!!.getColorSource().getColor()
        defaultTextColorRaw = resolved
        return resolved
    }

    /**
     * Matches items whose id is 13, which in the default optionList is the first ActionItem.
     */
    private object ItemTypeFilter : (AbstractOptionItem) -> Boolean {
        override fun invoke(panelItem: AbstractOptionItem) = panelItem.getId() == 13
    }

    override fun onAttachedState() {
        super.onAttachedState()

        // Runs each time the state is attached; for every edition other than VESDK the matching
        // items are dropped.
        if (edition != Edition.VESDK) {
            // removeAll removes every item the filter matches, so duplicates with id 13 all go.
            optionList.removeAll(ItemTypeFilter)
        }
    }

    /**
     * Set the default text color for the text.
     */
    fun setDefaultTextColor(defaultTextColor: Int): UiConfigText {
        // Storing a value here means resolveTextColor returns it without reading textColorList;
        // returns this so calls can be chained.
        defaultTextColorRaw = defaultTextColor
        return this
    }

    /**
     * Set the list of available font options for the text.
     */
    fun setFontList(fontList: List<FontItem>): UiConfigText {
        // Replaces the items of the existing list instance instead of assigning a new list, so the
        // preview callback registered on it stays attached.
        this.fontList.setItems(fontList)
        return this
    }

    /**@hide*/
    override fun isPersistent(): Boolean = false

    /**@hide*/
    override fun clone(): Any = super.clone()

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // mechanism looks for the creator.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            // Builds the instance through the Parcel constructor, which passes the parcel to
            // ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigText {
                return UiConfigText(source)
            }

            // Returns an array of the given size filled with nulls, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<UiConfigText?> {
                return arrayOfNulls(size)
            }
        }
    }

}
