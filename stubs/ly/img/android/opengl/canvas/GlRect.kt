/*
 * Stand-in for the OpenGL textured quad (renderer: there is no GPU here). It keeps the program it
 * is enabled with; draw records the program's image as drawn into the recording render context.
 */
package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF

class GlRect(val mode: ShapeMode, flag: Boolean) : GlObject() {
  /** Where the quad lies inside the region drawn into, in region pixels. */
  val placement = RectF()
  var program: GlProgram? = null
    private set

  constructor() : this(ShapeMode.DEFAULT, false)

  constructor(vertices: FloatArray, textureCoords: FloatArray, flag: Boolean) : this(ShapeMode.DEFAULT, flag)

  fun enable(program: GlProgram) {
    this.program = program
  }

  fun attachProgram(program: GlProgram) = enable(program)

  fun draw() {
    program?.blit()
  }

  fun disable() {
    program = null
  }

  fun release() = disable()

  /** Places [source], mapped through [transformation], relative to [region]. */
  fun setShape(source: RectF, transformation: Matrix, region: RectF) {
    transformation.mapRect(placement, source)
    placement.offset(-region.left, -region.top)
  }
}
