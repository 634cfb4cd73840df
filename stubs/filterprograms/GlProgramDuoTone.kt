/*
 * Stand-in for the duotone filter shader program (renderer: there is no GPU here): keeps the
 * uniforms it is given.
 */
package filterprograms

import ly.img.android.opengl.canvas.GlProgram

class GlProgramDuoTone : GlProgram() {

  fun setOffset(offset: Float) {
    uniforms["offset"] = offset
  }

  fun setDarkColor(color: Int) {
    uniforms["darkColor"] = color
  }

  fun setLightColor(color: Int) {
    uniforms["lightColor"] = color
  }
}
