/*
 * Holds the export options for a video: bit rate, bits per pixel, export size, keyframe interval,
 * fast trimming, orientation matrix metadata and target frame rate. Each option is a delegated
 * property backed by its own ImglySettings.ValueImp, which receives the default value and the
 * boxed Java type. Parceling goes through the inherited SaveSettings constructor, and the
 * companion object supplies the Parcelable.Creator that rebuilds an instance from a Parcel. The
 * export format is stored as its format name string.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.ExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import geometry.ImageSize

open class VideoEditorSaveSettings : SaveSettings {

    /**
     * The bit rate setting starts at -1 and is stored as a boxed Integer, which is the type the
     * setting receives.
     */
    private val bitRateSetting = ImglySettings.ValueImp(
            -1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Bit rate of the exported video.
     */
    var bitRate: Int by bitRateSetting

    /**
     * This is the only setting here with a null default, so the bitsPerPixel property is nullable.
     */
    private val bitsPerPixelSetting = ImglySettings.ValueImp(
            null, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Gets bits per pixel.
     *
     * @return the bits per pixel
     */
    var bitsPerPixel: Float? by bitsPerPixelSetting

    /**
     * The default comes from the companion's defaultExportSize, so changing that one constant
     * changes the default export size of new instances.
     */
    private val exportSizeSetting = ImglySettings.ValueImp(
            defaultExportSize, ImageSize::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Export size of the video.
     */
    var exportSize: ImageSize by exportSizeSetting

    /**
     * Each new settings object starts with an interval of 2 seconds.
     */
    private val iFrameIntervalSetting = ImglySettings.ValueImp(
            2, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * I frame Interval.
     *
     * @return the Interval
     */
    var iFrameIntervalInSeconds: Int by iFrameIntervalSetting

    private val allowFastTrimSetting = ImglySettings.ValueImp(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Allows the fast trimming.
     */
    var allowFastTrim: Boolean by allowFastTrimSetting

    private val allowOrientationMatrixMetadataSetting = ImglySettings.ValueImp(
            false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Determine if the Orientation Matrix Metadata is added to the exported video.
     */
    var allowOrientationMatrixMetadata: Boolean by allowOrientationMatrixMetadataSetting

    /**
     * The frame rate starts at -1 and is exposed read-only, so no setter of this class changes it.
     */
    private val exportFrameRateSetting = ImglySettings.ValueImp(
            -1, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Target export frame rate of the video in FPS.
     */
    val exportFrameRate: Int by exportFrameRateSetting

    /**
     * @see ExportFormat
     */
    fun setExportFormat(exportFormat: ExportFormat) {
        // Only the format's formatName string is stored, in the inherited exportFormat property,
        // not the ExportFormat object itself.
        this.exportFormat = exportFormat.formatName
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Creator of VideoEditorSaveSettings, must be the same like the variable CREATOR!
     */
    companion object CREATOR : Parcelable.Creator<VideoEditorSaveSettings> {

        @JvmField
        val defaultExportSize = ImageSize.DEFAULT

        /**
         * Create VideoEditorSaveSettings object from Parcel Object
         *
         * @param parcel the Parcel Object from where the settings should be unpacked
         * @return the new VideoEditorSaveSettings object
         */
        override fun createFromParcel(parcel: Parcel): VideoEditorSaveSettings {
            // Passing a non-null parcel makes the inherited constructor unpack the values instead
            // of using the defaults.
            return VideoEditorSaveSettings(parcel)
        }

        /**
         * Need by library to unpack Object[]
         *
         * @param size of the Object array
         * @return the new Object array
         */
        override fun newArray(size: Int): Array<out VideoEditorSaveSettings?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Default constructor and creator for new VideoEditorSaveSettings object or unpack.
     *
     * @param parcel if null it will be create new object else it unpack this parcel
     */
    constructor(parcel: Parcel? = null) : super(parcel)

}
