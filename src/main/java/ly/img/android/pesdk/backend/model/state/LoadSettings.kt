/*
 * Stores the Uri of the media to open as a single reverting property whose changes trigger
 * LoadSettings.SOURCE. It can also build a composition Uri from a frame size and frame rate.
 * Because isChanged always reports false, the chosen source never counts as an edit.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds the Uri of the image or video source to load.
 */
open class LoadSettings : ImglySettings {

    private val sourceSetting = ConfiguredProperty<Uri?>(
        null,
        Uri::class.java,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf("LoadSettings.SOURCE"),
    )

    /**
     * The Uri of the source to load.
     */
    var source: Uri? by sourceSetting

    constructor()

    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun isChanged(): Boolean = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings {
                return LoadSettings(source)
            }

            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }
        }

        fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }
    }
}
