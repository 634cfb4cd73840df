/*
 * Turns the focus geometry, given relative to the image, into stage pixels: the position is
 * scaled to the stage size and mapped through the image transformation, the radii are scaled by
 * the stage's shorter side, and the transformation's rotation is added to the angle.
 */
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import kotlin.math.atan2
import kotlin.math.min

class ScaleContext private constructor() {
  private val transformation = Matrix()
  private var width = 0f
  private var height = 0f
  var focusX = 0f
    private set
  var focusY = 0f
    private set
  var focusRadius = 0f
    private set
  var gradientRadius = 0f
    private set
  var focusAngle = 0f
    private set

  fun setTransformation(transformation: Matrix, width: Float, height: Float) {
    this.transformation.set(transformation)
    this.width = width
    this.height = height
  }

  fun setFocus(x: Double, y: Double, radius: Double, gradientRadius: Double, angle: Float) {
    val point = floatArrayOf((x * width).toFloat(), (y * height).toFloat())
    transformation.mapPoints(point)
    focusX = point[0]
    focusY = point[1]
    val size = min(width, height)
    focusRadius = (radius * size).toFloat()
    this.gradientRadius = (gradientRadius * size).toFloat()
    val values = FloatArray(9)
    transformation.getValues(values)
    focusAngle = angle + Math.toDegrees(atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]).toDouble()).toFloat()
  }

  fun recycle() {
    synchronized(pool) { pool.add(this) }
  }

  companion object {
    private val pool = ArrayList<ScaleContext>()

    fun obtain(): ScaleContext = synchronized(pool) { pool.removeLastOrNull() } ?: ScaleContext()
  }
}
