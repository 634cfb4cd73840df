/*
 * Holds the settings behind the text design panel: the quick option toolbar, the selectable text
 * designs with their preview images, and the text colors. Each of these is kept in a
 * ConfiguredProperty delegate that ImglySettings manages and can restore from a Parcel. The
 * default text color and the default layout id start out null. Each is filled on its first read,
 * from the first usable color item or the first text design, and is then stored. After that, edits
 * to the lists no longer move a default that has already been read.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import colors.Color
import datasource.DataSourceIdItemList
import resources.ColorIds
import resources.Icons
import textdesignresources.Previews
import textdesignresources.Type
import textdesigns.TextDesignEight
import textdesigns.TextDesignEleven
import textdesigns.TextDesignFifteen
import textdesigns.TextDesignFive
import textdesigns.TextDesignFour
import textdesigns.TextDesignFourteen
import textdesigns.TextDesignNine
import textdesigns.TextDesignOne
import textdesigns.TextDesignSeven
import textdesigns.TextDesignSix
import textdesigns.TextDesignSixteen
import textdesigns.TextDesignTen
import textdesigns.TextDesignThirteen
import textdesigns.TextDesignThree
import textdesigns.TextDesignTwelve
import textdesigns.TextDesignTwo

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.DividerItem
import ly.img.android.pesdk.ui.panels.item.InvertActionItem
import ly.img.android.pesdk.ui.panels.item.ExistingItemHolder
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextdesignColorItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings.ConfiguredProperty

/**
 * This class contains all values for the TextDesign Panel.
 */
open class UiConfigTextDesign(p : Parcel? = null) : ImglySettings(p) {

    /**
     * The list is built once inside also, when the delegate is created. DividerItem entries split
     * it into three groups of action, invert and quick option, and button items. Because it is a
     * var, the whole list can be replaced.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by ConfiguredProperty(
        DataSourceArrayList<OptionItem>().also { items ->

            items += ActionItem(5, R.string.titleAdd)
            items += ActionItem(2, R.string.titleDelete)
            items += DividerItem(1)
            items += InvertActionItem(0, R.string.option_invert)
            items += QuickOptionItem(1, Type.quickOption, Icons.quickOption)
            items += DividerItem(1)
            items += ButtonItem(3, Icons.actionThree, false)
            items += ButtonItem(4, Icons.actionFour, false)

        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Order matters here, because getDefaultLayoutId uses element 0. With this list,
     * TextDesignOne.ID becomes the default layout unless an id was stored earlier. Each holder
     * pairs a design ID with its Type entry and an ImageSource made from its preview resource.
     */
    val textDesignList: DataSourceIdItemList<ExistingItemHolder> by ConfiguredProperty(
        DataSourceIdItemList<ExistingItemHolder>().also { items ->
            items += ExistingItemHolder(TextDesignOne.ID, Type.textDesignOne, ImageSource.create(Previews.textDesignOne))
            items += ExistingItemHolder(TextDesignFourteen.ID, Type.textDesignFourteen, ImageSource.create(Previews.textDesignFourteen))
            items += ExistingItemHolder(TextDesignThree.ID, Type.textDesignThree, ImageSource.create(Previews.textDesignThree))
            items += ExistingItemHolder(TextDesignSix.ID, Type.textDesignSix, ImageSource.create(Previews.textDesignSix))
            items += ExistingItemHolder(TextDesignEight.ID, Type.textDesignEight, ImageSource.create(Previews.textDesignEight))
            items += ExistingItemHolder(TextDesignFour.ID, Type.textDesignFour, ImageSource.create(Previews.textDesignFour))
            items += ExistingItemHolder(TextDesignFifteen.ID, Type.textDesignFifteen, ImageSource.create(Previews.textDesignFifteen))
            items += ExistingItemHolder(TextDesignNine.ID, Type.textDesignNine, ImageSource.create(Previews.textDesignNine))
            items += ExistingItemHolder(TextDesignTwo.ID, Type.textDesignTwo, ImageSource.create(Previews.textDesignTwo))
            items += ExistingItemHolder(TextDesignFive.ID, Type.textDesignFive, ImageSource.create(Previews.textDesignFive))
            items += ExistingItemHolder(TextDesignSeven.ID, Type.textDesignSeven, ImageSource.create(Previews.textDesignSeven))
            items += ExistingItemHolder(TextDesignSixteen.ID, Type.textDesignSixteen, ImageSource.create(Previews.textDesignSixteen))
            items += ExistingItemHolder(TextDesignThirteen.ID, Type.textDesignThirteen, ImageSource.create(Previews.textDesignThirteen))
            items += ExistingItemHolder(TextDesignTen.ID, Type.textDesignTen, ImageSource.create(Previews.textDesignTen))
            items += ExistingItemHolder(TextDesignEleven.ID, Type.textDesignEleven, ImageSource.create(Previews.textDesignEleven))
            items += ExistingItemHolder(TextDesignTwelve.ID, Type.textDesignTwelve, ImageSource.create(Previews.textDesignTwelve))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Kept private and exposed through getColorList. When no default color is stored,
     * getDefaultTextColor picks the first entry that is not a ColorHeaderItem, which here is the
     * one tagged ColorIds.white. Reordering the entries therefore changes the default.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by ConfiguredProperty(
        DataSourceArrayList<ColorItem>().also { items ->

            items += TextdesignColorItem(ColorIds.white, Color(-1))
            items += TextdesignColorItem(ColorIds.gray, Color(-8553091))
            items += TextdesignColorItem(ColorIds.black, Color(-16777216))
            items += TextdesignColorItem(ColorIds.lightBlue, Color(-10040065))
            items += TextdesignColorItem(ColorIds.blue, Color(-10057985))
            items += TextdesignColorItem(ColorIds.purple, Color(-7969025))
            items += TextdesignColorItem(ColorIds.violet, Color(-4364317))
            items += TextdesignColorItem(ColorIds.pink, Color(-39477))
            items += TextdesignColorItem(ColorIds.red, Color(-1617840))
            items += TextdesignColorItem(ColorIds.orange, Color(-882603))
            items += TextdesignColorItem(ColorIds.gold, Color(-78746))
            items += TextdesignColorItem(ColorIds.yellow, Color(-2205))
            items += TextdesignColorItem(ColorIds.lime, Color(-3408027))
            items += TextdesignColorItem(ColorIds.green, Color(-6492266))
            items += TextdesignColorItem(ColorIds.turquoise, Color(-11206678))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Null means no color has been chosen yet. The boxed Integer class is passed because the value
     * must be able to hold null.
     */
    private var defaultTextColorValue: Int? by ConfiguredProperty(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Null until getDefaultLayoutId first runs and copies the first text design ID into it.
     */
    private var defaultLayoutIdValue: String? by ConfiguredProperty(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
        // machinery looks for the creator.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            override fun createFromParcel(source: Parcel): UiConfigTextDesign {
                // Hands the parcel to the constructor, which passes it on to ImglySettings to read
                // the stored values back.
                return UiConfigTextDesign(source)
            }

            override fun newArray(size: Int): Array<UiConfigTextDesign?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The default text color is set to the first color of the color list that is not a header
     * if it is not yet set.
     *
     *  @throws RuntimeException When the color list is empty
     */
    fun getDefaultTextColor(): Int {
        // A stored color always wins. Otherwise the first non-header color is taken and written
        // back. With the built-in list, the first call scans for the white-tagged item, and later
        // calls return the stored value without scanning again.
        var storedColor = defaultTextColorValue
        if (storedColor == null) {
            if (colorListValue.size > 0) {
                // ColorHeaderItem entries are skipped, so a header placed at index 0 does not
                // become the default.
                val firstNoHeader = colorListValue.firstOrNull { it !is ColorHeaderItem }!!
                storedColor = firstNoHeader.colorSource.color

                // Storing the color here fixes the default, so later changes to the color list no
                // longer affect what this method returns.
                defaultTextColorValue = storedColor
            } else {
                throw RuntimeException("The UiConfigTextDesign.textColorList is empty, " +
                        "please provide at minimum one item or set " +
                        "UiConfigTextDesign.setDefaultTextColor(int color)")
            }
        }
        return storedColor
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // Copying is left entirely to ImglySettings.clone. The Throws annotation makes the checked
        // exception visible to Java callers.
        return super.clone()
    }

    fun getColorList(): ArrayList<ColorItem> {
        // Returns the delegate's value typed as the wider ArrayList.
        return colorListValue
    }

    /**
     * The default text layout (id of the text design layout) is set to the first text design
     * if it is not yet set.
     *
     *  @throws RuntimeException When UiConfigTextDesign.textDesignList is empty
     */
    fun getDefaultLayoutId(): String {
        // Uses the same scheme as getDefaultTextColor. A stored id wins; otherwise element 0 of
        // textDesignList is stored and returned, which is TextDesignOne.ID with the built-in list.
        // An empty list with no stored id throws instead.
        var storedLayoutId = defaultLayoutIdValue
        if (storedLayoutId == null) {
            if (textDesignList.size > 0) {
                storedLayoutId = textDesignList[0].id

                defaultLayoutIdValue = storedLayoutId
            } else {
                throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, " +
                        "please provide at minimum one item or set " +
                        "UiConfigTextDesign.setDefaultLayoutId((String id)")
            }
        }
        return storedLayoutId
    }


    /**
     * Overrides the base so that this settings object reports itself as not persistent.
     */
    override fun isPersistent(): Boolean {
        return false
    }

}
