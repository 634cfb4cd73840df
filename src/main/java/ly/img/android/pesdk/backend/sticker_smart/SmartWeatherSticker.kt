/*
 * Draws a weather smart sticker: an icon plus a temperature label, optionally on a rounded colored
 * box. calculateSize picks the canvas size from the icon alignment, the padding and the measured
 * text. draw then places the icon and text inside that size using the same padding and text
 * bounds. The label is built once from the weather provider in the sticker config and cached, and
 * its bounds are measured from it, so both stay fixed for the sticker's lifetime. A transparent
 * box color turns off both the box and its padding.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint

import geometry.PooledRectF

import geometry.ImageSize

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig

import resources.StickerStrings

import stickers.SmartSticker
import stickers.WeatherProvider

open class SmartWeatherSticker constructor(context: Context,
                                           textColor: Int,
                                           val icon: Int,
                                           boxColor: Int = Color.TRANSPARENT,
                                           val iconAlignment: IconAlignment)
    : SmartSticker(context) {
    /**
     * Top puts the label under the icon; Left puts it to the icon's right.
     */
    enum class IconAlignment {
        Top, Left
    }

    open fun generateText(): String {
        val weatherProvider = config.getWeatherProvider()
        // Without a provider in the config, the label reads "Error" instead of a temperature unit.
        if (weatherProvider == null) {
            return "Error"
        }
        // The temperature is read, but only a placeholder with the unit is shown.
        weatherProvider.getTemperature()
        return "––" + when (weatherProvider.getTemperatureUnit()) {
            WeatherProvider.TemperatureUnit.Fahrenheit -> "°F"
            WeatherProvider.TemperatureUnit.Celsius -> "°C"
            WeatherProvider.TemperatureUnit.Kelvin -> "°K"
        }
    }

    private val config by lazy { stateHandler.getStateModel(SmartStickerConfig::class.java) }

    /**
     * Lazy, so the label is generated on first use and later changes to the provider's unit are
     * not picked up.
     */
    val text by lazy { generateText() }

    /**
     * Being lazy also defers reading drawableFont, which is declared further down and is only set
     * once construction has run past it.
     */
    val textBounds: PooledRectF by lazy {
        drawableFont.measureBounds(text, fontSize)
    }

    override fun calculateSize(): ImageSize {
        return when (iconAlignment) {
            // Fixed size: with a box, padding is 150, so this is 1324 by 1347; without one it is
            // 1024 by 1047.
            IconAlignment.Top -> ImageSize(
                    (1024 + padding * 2).roundToInt(),
                    (1047 + padding * 2).roundToInt()
            )
            // Icon, a 45 gap and the text sit side by side. For example, an icon 400 wide and text
            // 600 wide with a box give 400 + 45 + 600 + 300 = 1345.
            IconAlignment.Left -> {
                val imageSize = imageSource.getSize()
                ImageSize(
                        (imageSize.width + 45 + textBounds.measuredWidth() + padding * 2).roundToInt(),
                        (imageSize.height + padding * 2).roundToInt()
                )
            }
        }
    }

    val imageSource: ImageSource = ImageSource.create(icon).also { it.setContext(context) }

    override fun draw(canvas: Canvas) {
        // boxPaint is non-null exactly when a non-transparent box color was given, and the box
        // then covers the whole sticker.
        if (boxPaint != null) {
            val floatRect = PooledRectF.obtainFromInts(0, 0, size.width, size.height)
            canvas.drawRoundRect(floatRect, CORNER_RADIUS, CORNER_RADIUS, boxPaint)
            floatRect.recycle()
        }
        val imageSize = imageSource.getSize()
        // If the icon bitmap cannot be obtained, only the box (if any) is drawn.
        val iconBitmap = imageSource.getBitmap() ?: return

        when (iconAlignment) {
            IconAlignment.Top -> {
                val iconRect = PooledRectF.obtain(padding, padding, imageSize.width + padding, imageSize.height + padding)
                canvas.drawBitmap(iconBitmap, null, iconRect, Paint().apply { isAntiAlias = true })
                iconRect.recycle()

                // x centers the text horizontally; y puts the text's bottom edge padding above the
                // sticker's bottom.
                canvas.drawText(
                        text,
                        size.width / 2f - textBounds.centerX(),
                        size.height - textBounds.bottomEdge() - padding,
                        textPaint
                )
            }
            IconAlignment.Left -> {
                val iconRect = PooledRectF.obtain(padding, padding, imageSize.width + padding, imageSize.height + padding)
                canvas.drawBitmap(iconBitmap, null, iconRect, Paint().apply { isAntiAlias = true })
                iconRect.recycle()

                // x puts the text's right edge padding in from the right side; y places the text's
                // top 115 below the padded top.
                canvas.drawText(
                        text,
                        size.width - textBounds.rightEdge() - padding,
                        115 - textBounds.topEdge() + padding,
                        textPaint
                )
            }
        }
    }

    val drawableFont = getDrawableFont(SmartSticker.Font.OpenSans)

    /**
     * Uses the same transparent test as boxPaint, so padding exists only when a visible box is
     * drawn.
     */
    val padding: Float =
        if (boxColor == Color.TRANSPARENT) 0f
        else 150f

    val boxPaint: Paint? =
        if (boxColor == Color.TRANSPARENT) null
        else Paint().apply {
            isAntiAlias = true
            color = boxColor
        }

    val textPaint: TextPaint = TextPaint().apply {
        typeface = drawableFont.getTypeface()
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        textSize = fontSize
        color = textColor
    }

    private companion object {
        @Deprecated("Old Interface")
        const val CORNER_RADIUS = 210f

        @Deprecated("Old Interface")
        const val PROVIDER_NAME = "WeatherProvider"

        @Deprecated("Old Interface")
        const val fontSize = 320f

        @Deprecated("Old Interface")
        @JvmField
        var defaultText: (Context?) -> String = { context ->
            context?.getString(StickerStrings.weatherPlaceholder) ?: "Wait..."
        }
    }
}
