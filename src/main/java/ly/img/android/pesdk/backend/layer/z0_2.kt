package ly.img.android.pesdk.backend.layer

/**
 * Snapping of a sprite layer (values shared with a1_2 and y0_2) while it is moved or rotated: the
 * angles (degrees) and relative edge positions (NaN = none) it snaps to, and the range in dp.
 */
class z0_2 {
  companion object s1 {
    @JvmStatic var v1 = 10f
    @JvmStatic var snapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
      private set
    @JvmStatic var snapToTop = Float.NaN
      private set
    @JvmStatic var snapToLeft = Float.NaN
      private set
    @JvmStatic var snapToRight = Float.NaN
      private set
    @JvmStatic var snapToBottom = Float.NaN
      private set
    @JvmStatic var snapToHorizontalCenter = true
      private set
    @JvmStatic var snapToVerticalCenter = true
      private set

    @JvmStatic fun g(value: FloatArray) { snapAngles = value }
    @JvmStatic fun d(value: Float) { snapToTop = value }
    @JvmStatic fun b(value: Float) { snapToLeft = value }
    @JvmStatic fun c(value: Float) { snapToRight = value }
    @JvmStatic fun a(value: Float) { snapToBottom = value }
    @JvmStatic fun e(value: Boolean) { snapToHorizontalCenter = value }
    @JvmStatic fun f(value: Boolean) { snapToVerticalCenter = value }
  }
}
