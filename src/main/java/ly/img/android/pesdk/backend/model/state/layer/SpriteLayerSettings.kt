/*
 * Holds the shared state of a positioned, colour-adjustable sprite layer: normalized position,
 * rotation, mirroring, a time window and colour adjustments, all stored through ImglySettings
 * delegates. Colour setters only write their value and mark a cached ColorMatrix dirty. The matrix
 * is rebuilt lazily the next time colorMatrix is read, and that rebuild also emits the
 * colour-filter event. Every change is reported through notifyEventPair, which sends the generic
 * SpriteLayer event and then the name that the subclass's toLayerEvent maps it to.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.colorMatrixSaturation
import ly.img.android.pesdk.utils.colorMatrixContrast
import ly.img.android.pesdk.utils.colorMatrixBrightness
import ly.img.android.pesdk.utils.colorMatrixOpacity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Normalized Layer
 */
@Suppress("MemberVisibilityCanPrivate")
abstract class SpriteLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {
    /**
     * Both normalized coordinates start at 0.5 and are only read in this class; subclasses write
     * the backing fields when placing the layer.
     */
    protected var normalizedXValue by ImglySettings.SettingsValue(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    protected var normalizedYValue by ImglySettings.SettingsValue(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    protected var rotationValue by ImglySettings.SettingsValue(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    protected var hasInitialPosition by ImglySettings.SettingsValue(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * A value of 0 turns the solid fill off. Any other ARGB value enables it, even one with zero
     * alpha but non-zero RGB, and it takes precedence over colorizeColorValue in
     * updateColorMatrix.
     */
    private var solidColorValue by ImglySettings.SettingsValue(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var colorizeColorValue by ImglySettings.SettingsValue(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Optional matrices concatenated before and after the adjustment chain; when null they are
     * skipped.
     */
    private var colorMatrixPre: ColorMatrix? = null
    private var colorMatrixPost: ColorMatrix? = null

    /**
     * Starts true so that the first read of colorMatrix builds the matrix. invalidateColorMatrix
     * sets it and updateColorMatrix clears it atomically.
     */
    private val _colorMatrixDirty: AtomicBoolean = AtomicBoolean(true)

    /**
     * A single ColorMatrix instance is reused across rebuilds: updateColorMatrix resets and
     * refills it in place, so a reference returned earlier reflects later rebuilds.
     */
    private val colorMatrixValue by ImglySettings.SettingsValue(
        ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var opacityValue by ImglySettings.SettingsValue(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var contrastValue by ImglySettings.SettingsValue(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var brightnessValue by ImglySettings.SettingsValue(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var saturationValue by ImglySettings.SettingsValue(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var horizontalMirrored by ImglySettings.SettingsValue(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The start time in nanoseconds.
     */
    var startTimeInNano by ImglySettings.SettingsValue(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"),
        null, null, null, null, null
    )

    /**
     * Defaults to -1 and is read through endTimeInNano, which maps non-positive values to a
     * fallback.
     */
    private var endTimeInNanoValue by ImglySettings.SettingsValue(
        -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"),
        null, null, null, null, null
    )

    /**
     * Marks the matrix dirty after saving, so the next colorMatrix read rebuilds it from the
     * current values.
     */
    override fun onSaveState(saveState: Settings.SaveState) {
        super.onSaveState(saveState)
        invalidateColorMatrix()
    }

    var opacity: Float
        get() = opacityValue
        set(value) {
            opacityValue = value
            // Each adjustment setter only invalidates, so several changes in a row cost a single
            // rebuild on the next colorMatrix read.
            invalidateColorMatrix()
        }

    var saturation: Float
        get() = saturationValue
        set(value) {
            saturationValue = value
            invalidateColorMatrix()
        }

    var contrast: Float
        get() = contrastValue
        set(value) {
            contrastValue = value
            invalidateColorMatrix()
        }

    var brightness: Float
        get() = brightnessValue
        set(value) {
            brightnessValue = value
            invalidateColorMatrix()
        }

    open var colorizeColor: Int
        get() = colorizeColorValue
        set(value) {
            applyColorizeColor(value)
        }

    open var solidColor: Int
        get() = solidColorValue
        set(value) {
            applySolidColor(value)
        }


    /**
     * Reading runs the lazy rebuild, which may dispatch a COLOR_FILTER event, before returning the
     * shared instance.
     */
    open val colorMatrix: ColorMatrix
        get() {
            updateColorMatrix()
            return colorMatrixValue
        }

    open val isHorizontalMirrored: Boolean
        get() = horizontalMirrored

    val isPositionInitialized: Boolean
        get() = hasInitialPosition

    var rotation: Float
        get() = rotationValue
        set(value) {
            rotationValue = value
            // Both event pairs fire on every assignment, even when the value is unchanged.
            notifyEventPair("SpriteLayer.POSITION")
            notifyEventPair("SpriteLayer.PLACEMENT_INVALID")
        }


    val normalizedX: Double
        get() = normalizedXValue


    val normalizedY: Double
        get() = normalizedYValue

    var endTimeInNano: Long
        get() = endTimeInNanoValue.takeIf { it > 0L } ?: 4611686018427387903L
        @Suppress("MemberVisibilityCanBePrivate")
        set(value) {
            endTimeInNanoValue = value
        }

    /**
     * Maps a sprite layer event to the event name of the concrete layer type.
     */
    abstract fun toLayerEvent(event: String): String

    /**
     * Dispatches the event itself and, if it differs, its layer specific variant.
     */
    private fun notifyEventPair(event: String) {
        // When toLayerEvent returns its input unchanged, only this one dispatch happens.
        super.dispatchEvent(event)
        val layerEvent = toLayerEvent(event)
        if (layerEvent != event) {
            super.dispatchEvent(layerEvent)
        }
    }

    open fun withRotation(stickerRotation: Float): SpriteLayerSettings {
        rotation = stickerRotation
        return this
    }

    open fun applySolidColor(aSolidColor: Int) {
        solidColorValue = aSolidColor
        invalidateColorMatrix()
        notifyEventPair("SpriteLayer.SOLID_COLOR")
    }

    open fun applyColorizeColor(aColorizeColor: Int) {
        colorizeColorValue = aColorizeColor
        invalidateColorMatrix()
        notifyEventPair("SpriteLayer.COLORIZE_COLOR")
    }

    protected open fun invalidateColorMatrix() {
        _colorMatrixDirty.set(true)
    }

    protected open fun updateColorMatrix() {
        // compareAndSet lets only one caller rebuild per invalidation, so COLOR_FILTER fires once.
        // A read while the flag is clear returns the cached matrix untouched.
        if (_colorMatrixDirty.compareAndSet(true, false)) {
            colorMatrixValue.reset()

            // check if it is marked as solid
            if (solidColorValue != 0) {

                // In solid mode, after desaturation the matrix ignores every input colour channel
                // and writes the colour's channels as constant offsets in 0..255, while the source
                // alpha is scaled by the colour's alpha. For example, 0x80FF0000 outputs red 255,
                // green 0 and blue 0, with alpha multiplied by 128/255 ≈ 0.5.
                val sR = Color.red(solidColorValue).toFloat()
                val sG = Color.green(solidColorValue).toFloat()
                val sB = Color.blue(solidColorValue).toFloat()
                val alpha = Color.alpha(solidColorValue) / 255f

                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(
                        ColorMatrix(
                            floatArrayOf(
                                0f, 0f, 0f, 0f, sR,
                                0f, 0f, 0f, 0f, sG,
                                0f, 0f, 0f, 0f, sB,
                                0f, 0f, 0f, alpha, 0f
                            )
                        )
                    )
                })
            }
            // check if it is marked for colorizing
            else if (colorizeColorValue != 0) {
                // In colorize mode the channels are scaled to 0..1 and multiply the desaturated
                // grey. A grey of 200 with colour 0xFF800000 becomes red ≈ 100, green 0 and blue
                // 0, with alpha unchanged.
                val sR = Color.red(colorizeColorValue) / 255f
                val sG = Color.green(colorizeColorValue) / 255f
                val sB = Color.blue(colorizeColorValue) / 255f

                val alpha = Color.alpha(colorizeColorValue) / 255f

                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(
                        ColorMatrix(
                            floatArrayOf(
                                sR, 0f, 0f, 0f, 0f,
                                0f, sG, 0f, 0f, 0f,
                                0f, 0f, sB, 0f, 0f,
                                0f, 0f, 0f, alpha, 0f
                            )
                        )
                    )
                })
            }


            // postConcat applies each matrix after those already added, so the effective order is
            // colour mode, pre, saturation, contrast, brightness, opacity, post. Reordering these
            // calls changes the result.
            colorMatrixPre?.let {
                colorMatrixValue.postConcat(it)
            }
            colorMatrixValue.postConcat(colorMatrixSaturation(saturation))
            colorMatrixValue.postConcat(colorMatrixContrast(contrast))
            colorMatrixValue.postConcat(colorMatrixBrightness(brightness))
            colorMatrixValue.postConcat(colorMatrixOpacity(opacity))

            colorMatrixPost?.let {
                colorMatrixValue.postConcat(it)
            }

            notifyEventPair("SpriteLayer.COLOR_FILTER")
        }
    }

    /**
     * Mirrors the layer horizontally.
     */
    open fun flipHorizontal(): SpriteLayerSettings {
        // Toggles the flag, so two calls restore the original state.
        horizontalMirrored = !isHorizontalMirrored
        notifyEventPair("SpriteLayer.FLIP_HORIZONTAL")
        notifyEventPair("SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    /**
     * Flips the layer vertically by rotating it by 180 degrees and mirroring it horizontally.
     */
    open fun flipVertical(): SpriteLayerSettings {
        // Kotlin's % keeps the sign of the dividend, so 270 becomes 90 but -270 becomes -90. The
        // backing field is written directly, so the rotation setter's POSITION events are not
        // sent; only the flip events below fire.
        rotationValue = (rotationValue + 180) % 360

        horizontalMirrored = !isHorizontalMirrored
        notifyEventPair("SpriteLayer.FLIP_VERTICAL")
        notifyEventPair("SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object
}
