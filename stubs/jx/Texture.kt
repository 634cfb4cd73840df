/*
 * Stand-in for an OpenGL texture (renderer: there is no GPU here). It keeps its size and
 * parameters; its pixels, read back, are a plain image of its size.
 */
package jx

import android.graphics.Bitmap

abstract class Texture {
  var width = 0
    protected set
  var height = 0
    protected set
  var filter = 0
    private set
  var wrap = 0
    private set

  fun setBehaviour(filter: Int, wrap: Int) {
    this.filter = filter
    this.wrap = wrap
  }

  fun setGlTextureParams(filter: Int) {
    this.filter = filter
  }

  fun applyFilter(filter: Int) = setGlTextureParams(filter)

  fun readBitmap(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

  companion object {
    /** What a GPU reports as GL_MAX_TEXTURE_SIZE; a common value. */
    val maxTextureSize = 4096
  }
}
