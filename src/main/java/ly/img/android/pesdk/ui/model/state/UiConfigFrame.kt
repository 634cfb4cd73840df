/*
 * Holds the frame tool's UI settings: the list of available frames, the option items and the
 * quick-option items, each stored through an ImglySettings.ValueImpl delegate. The frame list
 * starts empty and is filled by setFrameList. That method replaces the items inside the existing
 * DataSourceIdItemList instead of assigning a new list. The object is rebuilt from a Parcel
 * through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import frameresources.FrameTextIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.FrameListItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SeparatorItem
import datasource.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.DrawableResources

class UiConfigFrame(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Private backing store, empty by default. Outside code reaches it only through the read-only
     * frameList getter or setFrameList.
     */
    private val frameListValue: DataSourceIdItemList<FrameListItem> by ImglySettings.ValueImpl(
        DataSourceIdItemList<FrameListItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Read-only property: the list object cannot be reassigned from outside, but its contents can
     * change through setFrameList.
     */
    val frameList: DataSourceIdItemList<FrameListItem>
        get() = frameListValue

    /**
     * Three FrameItems with ids 5, 3 and 4, built with listOf and added in that order.
     */
    var optionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.ValueImpl(
        DataSourceArrayList<AbstractOptionItem>().apply {
            // @formatter:off

            listOf(
                FrameItem(
                    5,
                    FrameTextIds.c,
                    ImageSource.create(DrawableResources.B)),
                FrameItem(
                    3,
                    FrameTextIds.d,
                    ImageSource.create(DrawableResources.k)),
                FrameItem(
                    4,
                    FrameTextIds.b,
                    ImageSource.create(DrawableResources.p))
            ).forEach {
                add(it)
            }
            // @formatter:on
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    var quickOptionsList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.ValueImpl(
        DataSourceArrayList<AbstractOptionItem>().apply {
            // @formatter:off
            add(SeparatorItem(1))
            // A single QuickOptionItem with id 0, placed between two separators.
            add(QuickOptionItem(
                0,
                FrameTextIds.a,
                ImageSource.create(DrawableResources.F)
            ))
            add(SeparatorItem(1))
            // @formatter:on
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    companion object {
        // @JvmField exposes CREATOR as the static field that Parcelable requires.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame {
                return UiConfigFrame(source)
            }

            override fun newArray(size: Int): Array<UiConfigFrame?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Delegates to ImglySettings.clone.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    /**
     * Hands the given items to setItems on the existing list, so anything already holding
     * frameList sees the new contents.
     */
    fun setFrameList(frameList: List<FrameListItem>) {
        this.frameList.setItems(frameList)
    }
}
