/*
 * Extends the sprite settings with a size, padding, colour, seed, inverted flag and the TextDesign
 * that lays out the text. Size is stored as sizeValue and can be reduced on read by an optional
 * sizeRatio, while padding is kept relative to sizeValue. Placement and size changes write backing
 * fields directly and dispatch the TextDesignLayerSettings-prefixed names, the same names
 * toLayerEvent produces, so listeners receive consistent events.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import features.Feature
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.layer.SettingsLayerHandler
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import mathutils.clamp

open class TextDesignLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
    /**
     * The size of the text sticker.
     */
    private var sizeValue by ImglySettings.SettingsValue(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    var padding by ImglySettings.SettingsValue(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.PADDING"),
        null, null, null, null, null
    )

    private var isTextDesignInverted by ImglySettings.SettingsValue(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Stays null until the TextDesign constructor or the stickerConfig setter supplies a value.
     */
    private var stickerConfigValue: TextDesign? by ImglySettings.SettingsValue(
        null, TextDesign::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
    )

    var text by ImglySettings.SettingsValue(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The seed to be used for generating the text sticker.
     */
    var seed by ImglySettings.SettingsValue(
        System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
        /**
         * The setter is private, so outside code changes the seed through setSeed, which also
         * dispatches SEED.
         */
        private set

    /**
     * The color of the sticker. The default is white.
     */
    var color by ImglySettings.SettingsValue(
        Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.COLOR"),
        null, null, null, null, null
    )

    /**
     * A negative value means no ratio has been set; size and isSizeUnset both test for this.
     */
    private var sizeRatio = -1.0

    constructor(stickerConfig: TextDesign) : this() {
        stickerConfigValue = stickerConfig
    }

    override val aspectRatio: Float get() = 1f

    override val isResizable: Boolean
        get() = false

    final override fun isSupported(): Boolean {
        return isFeatureSupported(Feature.TEXT_DESIGN)
    }

    val scaledPadding: Double
        get() {
            // Scales by the raw sizeValue, not the ratio-adjusted size: 0.1 × 0.75 = 0.075.
            return this.padding * sizeValue
        }

    fun setScaledPadding(value: Double) {
        // This is the inverse of scaledPadding and needs a non-zero sizeValue; otherwise the
        // division gives an infinite or NaN padding.
        padding = value / sizeValue
    }

    open fun placeSticker(
        stickerX: Double,
        stickerY: Double,
        stickerAngle: Float,
        stickerSize: Double
    ): TextDesignLayerSettings {
        // Writes the inherited backing fields directly, so the rotation setter's generic
        // SpriteLayer events are skipped in favour of the prefixed ones below.
        hasInitialPosition = true

        normalizedXValue = stickerX
        normalizedYValue = stickerY
        sizeValue = stickerSize
        rotationValue = stickerAngle

        dispatchEvent("TextDesignLayerSettings.SpriteLayer.POSITION")
        dispatchEvent("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    var size: Double
        get() {
            // A ratio in [0, 1) shrinks the stored size: 0.75 with ratio 0.5 reads as 0.375.
            // Negative ratios, and ratios of 1 or more, return sizeValue unchanged.
            return if (sizeRatio < 0) {
                sizeValue
            } else {
                if (sizeRatio < 1.0) {
                    sizeValue * sizeRatio
                } else {
                    sizeValue
                }
            }
        }
        set(value) {
            // Stores the raw size, and any ratio still applies on the next read.
            this.sizeValue = value

            dispatchEvent("TextDesignLayerSettings.SpriteLayer.POSITION")
            dispatchEvent("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        }

    fun setSizeRatio(sizeRatio: Double) {
        this.sizeRatio = sizeRatio
    }

    override fun getDefaultFontSize(): Int? {
        return 12
    }

    fun getClampedSize(): Double{
        // Clamps the raw sizeValue, not the ratio-adjusted size, to the companion limits, so 3.0
        // becomes 2.5.
        return clamp(sizeValue, minSizeLimit, maxSizeLimit)
    }

    /**
     * Reading throws NullPointerException if no TextDesign has been supplied yet.
     */
    var stickerConfig: TextDesign
        get() = stickerConfigValue!!
        set(value) {
            stickerConfigValue = value
            dispatchEvent("TextDesignLayerSettings.CONFIG")
        }


    fun setSeed(seed: Long?) {
        // A null argument throws NullPointerException before any event is dispatched.
        this.seed = seed!!
        dispatchEvent("TextDesignLayerSettings.SEED")
    }

    override fun shouldPersist(): Boolean {
        return true
    }

    override fun createLayer(): Layer {
        // Requires stateHandler to be attached; otherwise the !! throws.
        return SettingsLayerHandler(stateHandler!!, this)
    }

    override fun getToolName(): String {
        return "imgly_tool_text_design_options"
    }

    override fun toLayerEvent(event: String): String {
        // Prefixes the event, so SpriteLayer.POSITION becomes
        // TextDesignLayerSettings.SpriteLayer.POSITION.
        return "TextDesignLayerSettings.$event"
    }

    fun setInverted(isInverted: Boolean) {
        this.isTextDesignInverted = isInverted
        dispatchEvent("TextDesignLayerSettings.INVERT")
    }

    fun isInverted(): Boolean {
        return this.isTextDesignInverted
    }

    fun isSizeUnset(): Boolean {
        return sizeRatio < 0
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Both limits are mutable and shared by all instances, so changing one affects
         * getClampedSize everywhere.
         */
        @JvmField
        var minSizeLimit = 0.05

        @JvmField
        var maxSizeLimit = 2.5

        /**
         * Recreates instances from a Parcel through the parcel constructor, as Parcelable
         * requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignLayerSettings> = object : Parcelable.Creator<TextDesignLayerSettings> {
            override fun createFromParcel(source: Parcel): TextDesignLayerSettings {
                return TextDesignLayerSettings(source)
            }

            override fun newArray(size: Int): Array<TextDesignLayerSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
