package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/** Saturation offset: 0 keeps the colours, -1 is grey, positive values saturate. */
fun colorMatrixSaturation(saturation: Float) = ColorMatrix().apply { setSaturation(1f + saturation) }

/** Contrast offset around mid grey: 0 keeps the colours, -1 gives flat grey. */
fun colorMatrixContrast(contrast: Float): ColorMatrix {
  val scale = 1f + contrast
  val offset = 127.5f * (1f - scale)
  return ColorMatrix(
    floatArrayOf(
      scale, 0f, 0f, 0f, offset,
      0f, scale, 0f, 0f, offset,
      0f, 0f, scale, 0f, offset,
      0f, 0f, 0f, 1f, 0f
    )
  )
}

/** Brightness offset: 0 keeps the colours, 1 adds full white, -1 removes it. */
fun colorMatrixBrightness(brightness: Float): ColorMatrix {
  val offset = 255f * brightness
  return ColorMatrix(
    floatArrayOf(
      1f, 0f, 0f, 0f, offset,
      0f, 1f, 0f, 0f, offset,
      0f, 0f, 1f, 0f, offset,
      0f, 0f, 0f, 1f, 0f
    )
  )
}

/** Scales alpha by the opacity: 1 keeps it. */
fun colorMatrixOpacity(opacity: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
