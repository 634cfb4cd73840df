/*
 * Holds the composition tool's UI settings: a flag for adding video clips and two quick-option
 * lists. Each list is filled by passing an empty DataSourceArrayList to ItemPanelBuilder.style
 * together with three groups of items. Every field is stored through an ImglySettings.ValueImpl
 * delegate, and the object is rebuilt from a Parcel through CREATOR. shouldShowTrimView is
 * overridden to always return false.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.IconActionItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorIds
import resources.DrawableResources

class UiConfigComposition(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Boolean switch, true by default.
     */
    var allowAddVideoClips: Boolean by ImglySettings.ValueImpl(
        true,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * ItemPanelBuilder.style fills the list passed to it in place. Here the first and last groups
     * are empty and the middle group holds a single QuickOptionItem with id 0.
     */
    var quickOptionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.ValueImpl(
        DataSourceArrayList<AbstractOptionItem>().also {
            // @formatter:off
            ItemPanelBuilder.style(
                quickOptionList = it,
                groups = listOf(
                    listOf()
                    , listOf(QuickOptionItem(
                        0,
                        ColorIds.M,
                        ImageSource.create(DrawableResources.z)
                    ))
                    , listOf()
                )
            )
            // @formatter:on
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Built the same way as quickOptionList, but the first group holds an IconActionItem with id 3
     * and the middle QuickOptionItem uses id 2 instead of 0.
     */
    var quickOptionListTrimView: DataSourceArrayList<AbstractOptionItem> by ImglySettings.ValueImpl(
        DataSourceArrayList<AbstractOptionItem>().also {
            // @formatter:off
            ItemPanelBuilder.style(
                quickOptionList = it,
                groups = listOf(
                    listOf(IconActionItem(
                        3,
                        ColorIds.M,
                        ImageSource.create(DrawableResources.f)))
                    , listOf(QuickOptionItem(
                        2,
                        ColorIds.M,
                        ImageSource.create(DrawableResources.z)
                    ))
                    , listOf()
                )
            )
            // @formatter:on
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, as Parcelable requires.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel): UiConfigComposition {
                return UiConfigComposition(source)
            }

            override fun newArray(size: Int): Array<UiConfigComposition?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Calls straight through to ImglySettings.clone.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    /**
     * Overrides the inherited method so that it always returns false for these settings, whatever
     * the field values are.
     */
    override fun shouldShowTrimView(): Boolean {
        return false
    }
}
