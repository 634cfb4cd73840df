package ly.img.android.pesdk.utils

import android.graphics.RectF
import android.view.MotionEvent
import geometry.Recyclable
import java.util.ArrayDeque

/**
 * The parts of a touch event that a dragging view reads, pooled. The x of the last ACTION_DOWN is
 * kept across events, so each later event knows how far the finger went since.
 */
class TransformedMotionEvent private constructor() : Recyclable {

  private var action = 0
  private var x = 0f
  private var y = 0f

  fun isDown() = action == MotionEvent.ACTION_DOWN

  /** True when the finger left (UP) or the gesture was cancelled. */
  fun isRelease() = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL

  fun isInside(rect: RectF) = rect.contains(x, y)

  fun obtainTransformDifference(): TransformDifference =
    (differences.poll() ?: TransformDifference()).also {
      it.currentX = x
      it.distanceX = x - downX
    }

  override fun recycle() {
    events.push(this)
  }

  /** Where the finger is now, and how far it moved since it went down. */
  class TransformDifference : Recyclable {
    var currentX = 0f
    var distanceX = 0f

    override fun recycle() {
      differences.push(this)
    }
  }

  companion object {
    private val events = ArrayDeque<TransformedMotionEvent>()
    private val differences = ArrayDeque<TransformDifference>()
    private var downX = 0f

    @JvmStatic
    fun obtain(event: MotionEvent): TransformedMotionEvent =
      (events.poll() ?: TransformedMotionEvent()).also {
        it.action = event.actionMasked
        it.x = event.x
        it.y = event.y
        if (it.isDown()) downX = it.x
      }
  }
}
