/*
 * Stand-in for an OpenGL mip-mapped texture made of up to 8 render contexts (renderer: there is
 * no GPU here). The level layout is plain data that the focus operation fills.
 */
package jx

import geometry.PooledRectF
import ly.img.android.opengl.canvas.GlRect
import drawprograms.GlProgramShapeDraw

class GlVirtualMipMapTexture : Texture() {
  var textureCount = 0
  var stepCount = 0
  var blurLevel = 0
  var totalWidth = 0
    set(value) {
      field = value
      width = value
    }
  var totalHeight = 0
    set(value) {
      field = value
      height = value
    }
  var scaleX = 1f
  var scaleY = 1f
  val mipMapRegions = IntArray(32)
  val textures = Array(8) { RenderContext() }
  val shape = GlRect()
  val drawProgram = GlProgramShapeDraw()

  enum class Choice { TEXTURE_CHOICE }

  class MipMapRequest private constructor() {
    var width = 0
    var height = 0
    var borderLeft = 0
    var borderTop = 0
    var borderRight = 0
    var borderBottom = 0
    var zoom = 1
    var relativeLeft = 0f
    var relativeTop = 0f
    var relativeRight = 0f
    var relativeBottom = 0f
    val region: PooledRectF = PooledRectF.permanent(0f, 0f, 0f, 0f)

    fun recycle() {
      synchronized(pool) { pool.add(this) }
    }

    companion object {
      private val pool = ArrayList<MipMapRequest>()

      fun obtain(): MipMapRequest = synchronized(pool) { pool.removeLastOrNull() } ?: MipMapRequest()
    }
  }
}
