package ly.img.android.pesdk.backend.layer

/**
 * Snapping of a sprite layer (values shared with a1_2 and z0_2) while it is moved or rotated: the
 * angles (degrees) and relative edge positions (NaN = none) it snaps to, and the range in dp.
 */
class y0_2 {
  companion object {
    @JvmStatic var snapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
    @JvmStatic var snapRangeInDp = 10f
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

    @JvmStatic fun setSnapToTop(value: Float) { snapToTop = value }
    @JvmStatic fun setSnapToLeft(value: Float) { snapToLeft = value }
    @JvmStatic fun setSnapToRight(value: Float) { snapToRight = value }
    @JvmStatic fun setSnapToBottom(value: Float) { snapToBottom = value }
    @JvmStatic fun setSnapToHorizontalCenter(value: Boolean) { snapToHorizontalCenter = value }
    @JvmStatic fun setSnapToVerticalCenter(value: Boolean) { snapToVerticalCenter = value }
  }
}
