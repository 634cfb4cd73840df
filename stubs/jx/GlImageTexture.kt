/*
 * Stand-in for an OpenGL texture made from a bitmap (renderer: there is no GPU here): it takes the
 * bitmap's size.
 */
package jx

import android.graphics.Bitmap

class GlImageTexture : Texture() {

  fun setWrapParams(filter: Int, wrap: Int) = setBehaviour(filter, wrap)

  fun uploadBitmap(bitmap: Bitmap) {
    width = bitmap.width
    height = bitmap.height
  }

  fun upload(bitmap: Bitmap) = uploadBitmap(bitmap)
}
