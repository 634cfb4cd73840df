/*
 * Stand-in for the lookup-table filter shader program (renderer: there is no GPU here): keeps the
 * lookup table and the uniforms it is given.
 */
package filterprograms

import jx.GlImageTexture
import ly.img.android.opengl.canvas.GlProgram

class GlProgram3DLut : GlProgram() {

  fun setLutTexture(texture: GlImageTexture) {
    uniforms["lutTexture"] = texture
  }

  fun setLutSize(size: Int) {
    uniforms["lutSize"] = size
  }

  fun setLutOffset(offset: Int) {
    uniforms["lutOffset"] = offset
  }

  fun setIntensity(intensity: Float) {
    uniforms["intensity"] = intensity
  }

  fun setLutScale(scale: Float) {
    uniforms["lutScale"] = scale
  }
}
