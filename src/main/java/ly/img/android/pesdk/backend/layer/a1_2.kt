package ly.img.android.pesdk.backend.layer

/**
 * Snapping of a sprite layer (values shared with y0_2 and z0_2) while it is moved or rotated: the
 * angles (degrees) and relative edge positions (NaN = none) it snaps to, and the range in dp.
 */
class a1_2 {
  companion object {
    @JvmStatic var D1 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
    @JvmStatic var u1 = 10f
    @JvmStatic var v1 = Float.NaN
    @JvmStatic var w1 = Float.NaN
    @JvmStatic var x1 = Float.NaN
    @JvmStatic var y1 = Float.NaN
    @JvmStatic var A1 = true
    @JvmStatic var z1 = true
  }
}
