package stickers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import geometry.ImageSize
import geometry.PooledRectF
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A sticker that draws itself (weather, ...) onto a canvas of [size], for the editor whose
 * StateHandler belongs to the context. Its fonts are the app's assets `fonts/<Font name>.ttf`.
 */
abstract class SmartSticker(private val context: Context) {

  val stateHandler: StateHandler = StateHandler.fromContext(context)

  /** Computed on first use, as a subclass's fields are not set while this constructor runs. */
  val size: ImageSize by lazy { calculateSize() }

  abstract fun calculateSize(): ImageSize

  abstract fun draw(canvas: Canvas)

  fun getDrawableFont(font: Font) = DrawableFont(Typeface.createFromAsset(context.assets, "fonts/${font.name}.ttf"))

  enum class Font {
    OpenSans
  }

  class DrawableFont(private val typeface: Typeface) {

    fun getTypeface(): Typeface = typeface

    /** The bounds of [text] at text size [size], relative to the start of its baseline. */
    fun measureBounds(text: String, size: Float): PooledRectF {
      val bounds = Rect()
      Paint().also { it.typeface = typeface; it.textSize = size }.getTextBounds(text, 0, text.length, bounds)
      return PooledRectF.obtain(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }
  }
}
