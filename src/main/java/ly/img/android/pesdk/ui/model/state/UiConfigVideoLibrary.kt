/*
 * Configures the video library panel, which is enabled only when the VIDEO_LIBRARY feature is
 * present. It holds a list of video clip panel items that starts empty and is filled from outside.
 * The list sits in a private ConfiguredProperty delegate and is exposed read-only. The object
 * reports itself as not persistent and is restored from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import datasource.DataSourceIdItemList
import features.Feature

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings.ConfiguredProperty
import ly.img.android.pesdk.ui.panels.item.PanelItem

open class UiConfigVideoLibrary(p : Parcel? = null) : ImglySettings(p){

    /**
     * Final, so subclasses cannot enable the panel apart from this feature check.
     */
    final override fun isFeatureEnabled(): Boolean {
        return hasFeature(Feature.VIDEO_LIBRARY)
    }

    override fun isPersistent(): Boolean {
        return false
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }

    private var videoClipListsValue: DataSourceIdItemList<PanelItem> by ConfiguredProperty(
        DataSourceIdItemList<PanelItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Only a getter is exposed, so callers can add to the list but cannot replace it.
     */
    val videoClipLists: DataSourceIdItemList<PanelItem>
        get() = videoClipListsValue

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
}
