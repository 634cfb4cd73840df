/*
 * Stand-in for an OpenGL frame buffer with its colour texture (renderer: there is no GPU here).
 * It keeps its size, whether it is recording, and the textures drawn into it since it was last
 * cleared.
 */
package jx

import android.graphics.RectF
import ly.img.android.opengl.canvas.GlProgram

class RenderContext(width: Int, height: Int) : Texture() {
  val drawn = ArrayList<Texture?>()
  /** The program of each draw in [drawn]; null where a texture was copied in directly. */
  val drawnWith = ArrayList<GlProgram?>()
  val matrix = FloatArray(16).apply { android.opengl.Matrix.setIdentityM(this, 0) }
  val isRecording get() = stack.get()!!.contains(this)

  init {
    changeSize(width, height)
  }

  constructor() : this(1, 1)

  fun changeSize(width: Int, height: Int) {
    this.width = width
    this.height = height
  }

  fun matchSize(other: RenderContext) = changeSize(other.width, other.height)

  fun startRecord(clear: Boolean = false, clearColor: Int = 0) {
    if (clear) {
      drawn.clear()
      drawnWith.clear()
    }
    stack.get()!!.add(this)
  }

  fun stopRecord() {
    stack.get()!!.remove(this)
  }

  fun draw(texture: Texture, region: RectF, width: Int, height: Int) {
    drawn.add(texture)
    drawnWith.add(null)
  }

  fun getTexture(): Texture = this

  companion object {
    private val stack = ThreadLocal.withInitial { ArrayList<RenderContext>() }

    /** The context that draws go to on this thread: the one that started recording last. */
    fun current(): RenderContext? = stack.get()!!.lastOrNull()

    fun create(width: Int, height: Int) = RenderContext(width, height)
  }
}
