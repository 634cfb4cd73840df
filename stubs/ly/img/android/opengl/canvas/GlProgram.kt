/*
 * Stand-in for the OpenGL shader program base (renderer: there is no GPU here). A program keeps
 * the uniforms it is given and the image it samples; a blit records that image as drawn into the
 * render context that is recording.
 */
package ly.img.android.opengl.canvas

import jx.RenderContext
import jx.Texture

abstract class GlProgram : GlObject() {
  val uniforms = HashMap<String, Any>()
  var image: Texture? = null
    private set
  var blitCount = 0
    private set

  fun useProgram() = Unit

  fun use(matrix: FloatArray) {
    uniforms["matrix"] = matrix
  }

  fun setUniformImage(texture: Texture) {
    image = texture
  }

  fun applyRenderContext(context: RenderContext) {
    image = context
  }

  fun blit() {
    blitCount++
    RenderContext.current()?.let {
      it.drawn.add(image)
      it.drawnWith.add(this)
    }
  }
}
