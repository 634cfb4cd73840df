package ly.img.android.pesdk.backend.layer

/**
 * Snapping of a sprite layer (values shared with y0_2 and z0_2) while it is moved or rotated: the
 * angles (degrees) and relative edge positions (NaN = none) it snaps to, and the range in dp.
 */
class a1_2 {
  companion object {
    @JvmStatic var snapAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
    @JvmStatic var snapRangeInDp = 10f
    @JvmStatic var snapToTop = Float.NaN
    @JvmStatic var snapToLeft = Float.NaN
    @JvmStatic var snapToRight = Float.NaN
    @JvmStatic var snapToBottom = Float.NaN
    @JvmStatic var snapToHorizontalCenter = true
    @JvmStatic var snapToVerticalCenter = true
  }
}
