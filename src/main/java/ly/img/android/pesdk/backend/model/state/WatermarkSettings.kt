/*
 * Describes a watermark to be drawn on the export: its image source, its size and inset relative
 * to the export size, and its corner or center alignment. Size and inset are public properties
 * whose setters clamp the input before storing it in private delegated values backed by
 * ImglySettings.ValueImp. Each setting carries a "WatermarkSettings.*" name and the PRIMITIVE
 * revert strategy. The companion Parcelable.Creator rebuilds instances from a Parcel through the
 * inherited constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * This class contains all that parameter to describe a watermark.
 */
open class WatermarkSettings : ImglySettings {

    /**
     * These are the anchor positions the alignment setting accepts.
     */
    enum class Alignment {
        CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private val imageSetting = ImglySettings.ValueImp(
            null, ImageSource::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.IMAGE"),
            null, null, null, null, null
    )

    /**
     * File path, URI or resource Id for a watermark drawable.
     *
     * Default is `null`.
     */
    var image: ImageSource? by imageSetting

    fun hasWatermark() = image != null

    /**
     * Size of the watermark, relative to the export size.
     *
     * Default is `0.20f`.
     */
    var size: Float
        get() = sizeValue
        set(value) {
            // Keeps the size within 0 to 1, so 1.5 is stored as 1 and -0.2 as 0.
            sizeValue = MathUtils.clamp(value, 0f, 1f)
        }
    /**
     * The public size property is declared above this setting, but its getter only runs after
     * construction, when the setting already exists.
     */
    private val sizeSetting = ImglySettings.ValueImp(
            0.20f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.SIZE"),
            null, null, null, null, null
    )
    /**
     * The backing value is private, so outside code can only change it through the clamping
     * setter.
     */
    private var sizeValue: Float by sizeSetting

    /**
     * Insets of the watermark, relative to the export size.
     *
     * Default is `0.05f`.
     */
    var inset: Float
        get() = insetValue
        set(value) {
            // The inset range stops at 0.5, so 0.7 is stored as 0.5 and -0.1 as 0.
            insetValue = MathUtils.clamp(value, 0f, 0.5f)
        }

    private val insetSetting = ImglySettings.ValueImp(
            0.05f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.INSET"),
            null, null, null, null, null
    )
    /**
     * As with size, every public write reaches this value only after clamping.
     */
    private var insetValue: Float by insetSetting

    private val alignmentSetting = ImglySettings.ValueImp(
            Alignment.TOP_RIGHT, Alignment::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("WatermarkSettings.ALIGNMENT"),
            null, null, null, null, null
    )

    /**
     * Alignment of the watermark.
     *
     * Default is `TOP_RIGHT`.
     */
    var alignment: Alignment by alignmentSetting

    /**
     * Creator of WatermarkSettings, must be the same like the variable CREATOR!
     */
    companion object CREATOR : Parcelable.Creator<WatermarkSettings> {

        /**
         * Create WatermarkSettings object from Parcel Object
         *
         * @param parcel the Parcel Object from where the settings should be unpacked
         * @return the new WatermarkSettings object
         */
        override fun createFromParcel(parcel: Parcel): WatermarkSettings {
            // A non-null parcel makes the inherited constructor unpack the stored values.
            return WatermarkSettings(parcel)
        }

        /**
         * Need by library to unpack Object[]
         *
         * @param size of the Object array
         * @return the new Object array
         */
        override fun newArray(size: Int): Array<out WatermarkSettings?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Default constructor and creator for new Settings object or unpack.
     *
     * @param parcel if null it will be create new object else it unpack this parcel
     */
    constructor(parcel: Parcel? = null) : super(parcel)

    override fun clone(): Any {
        return super.clone()
    }

}
