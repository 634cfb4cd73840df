/*
 * Draws the view's text as a filled outline centered in the view, to preview a typeface. draw
 * turns the string into a Path using a paint at ten times the text size and measures the path's
 * bounds. It then scales the canvas down by ten around the view centre and translates so the
 * bounds sit in the middle. The paint, path and bounds are fields reused on every draw, and
 * super.draw is never called, so only the path is painted.
 */
package ly.img.android.pesdk.ui.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import geometry.PooledRectF

/**
 * TextView that draws its text as a centered path, to preview a font style.
 */
open class FontStyleTextView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
  init {
    includeFontPadding = false
    // Below API 28 the view uses a software layer; from 28 on it uses a hardware layer.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    } else {
      setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
  }

  val drawBounds: PooledRectF = PooledRectF.obtain()
  val drawPaint = TextPaint().apply {
    style = Paint.Style.FILL
  }
  val drawPath = Path()
  override fun draw(canvas: Canvas) {
    drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
    // The path is built ten times larger and the canvas is scaled by 0.1 later. For example, 14 px
    // text becomes a 140 px path that is drawn back at 14 px.
    drawPaint.textSize = textSize * 10
    drawPaint.typeface = typeface
    val text = text.toString()
    // The origin is the baseline, so glyph tops have negative y; the bounds computed next are what
    // centre the path.
    drawPaint.getTextPath(text, 0, text.length, 0f, 0f, drawPath)
    drawPath.computeBounds(drawBounds, false)

    canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
    // The translation applies in the scaled space. For a width of 200 with bounds left 5 and width
    // 100, the x shift is -5 + 50 = 45.
    canvas.translate(-drawBounds.getLeft() + (width - drawBounds.getWidth()) / 2f,
      -drawBounds.getTop() + (height - drawBounds.getHeight()) / 2f)
    canvas.drawPath(drawPath, drawPaint)
  }

  // Final, as it is called from the constructor.
  final override fun setLayerType(layerType: Int, paint: Paint?) {
    super.setLayerType(layerType, paint)
  }
}
