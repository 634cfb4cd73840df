/*
 * Holds a single theme setting, an Int that starts at 0, in a ConfiguredProperty delegate managed
 * by ImglySettings. The object can be rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings.ConfiguredProperty

open class UiConfigTheme : ImglySettings {

    /**
     * Uses RevertStrategy.NONE rather than PRIMITIVE, and passes false for the boolean flag.
     */
    var theme: Int by ConfiguredProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        false,
        arrayOf<String>(),
        null, null, null, null, null
    )

    constructor() : super()
    /**
     * Protected, so outside code uses the no-argument constructor while CREATOR uses this one to
     * restore from a Parcel.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}
