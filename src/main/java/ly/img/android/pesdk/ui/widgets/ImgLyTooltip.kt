package ly.img.android.pesdk.ui.widgets

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * A small text popup over a view. Its position is given in the view's own pixels: the popup is
 * centred on x, with its bottom at y.
 */
class ImgLyTooltip private constructor(private val anchor: View) {

  private val label = TextView(anchor.context)
  private val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  private var x = 0f
  private var y = 0f

  fun setText(text: String) {
    label.text = text
    updatePosition(x, y)
  }

  fun updatePosition(x: Float, y: Float) {
    this.x = x
    this.y = y
    label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val location = IntArray(2)
    anchor.getLocationInWindow(location)
    popup.update(
      location[0] + x.roundToInt() - label.measuredWidth / 2,
      location[1] + y.roundToInt() - label.measuredHeight,
      -1,
      -1
    )
  }

  fun dismiss() = popup.dismiss()

  companion object {
    /** Shows the text over the view, or nothing (null) while the view is not in a window. */
    fun show(anchor: View, text: String): ImgLyTooltip? {
      if (anchor.windowToken == null) return null
      return ImgLyTooltip(anchor).also {
        it.popup.showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, 0)
        it.setText(text)
      }
    }
  }
}
