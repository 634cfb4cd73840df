/*
 * Stand-in for the plain texture-drawing shader program (renderer: there is no GPU here): keeps
 * the image it draws.
 */
package drawprograms

import jx.RenderContext
import jx.Texture
import ly.img.android.opengl.canvas.GlProgram

class GlProgramShapeDraw : GlProgram() {

  fun setImage(texture: Texture) = setUniformImage(texture)

  fun prepare(texture: Texture) {
    uniforms["kind"] = texture.javaClass.simpleName
  }

  fun setSource(context: RenderContext) = applyRenderContext(context)
}
