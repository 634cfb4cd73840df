package font

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import geometry.MultiRect

/** A typeface with the paint that draws it. */
class DrawableFont(typeface: Typeface) {

  val paint = Paint().apply { this.typeface = typeface }

  /** Sets the paint to the size and answers the text's bounds around the baseline origin. */
  fun obtainTextBounds(text: String, textSize: Float): MultiRect {
    paint.textSize = textSize
    val bounds = Rect()
    paint.getTextBounds(text, 0, text.length, bounds)
    return MultiRect.obtain(bounds.left, bounds.top, bounds.right, bounds.bottom)
  }
}
