/*
 * Stand-ins for the focus blur shader programs (renderer: there is no GPU here): radial, linear,
 * mirrored and gaussian. They keep the shader configuration and the uniforms they are given; a
 * blit records the sampled image as drawn into the recording render context.
 */
package py

import android.graphics.RectF
import jx.GlVirtualMipMapTexture
import ly.img.android.opengl.canvas.GlProgram

abstract class GlProgramBlur : GlProgram() {
  var textureChoice: GlVirtualMipMapTexture.Choice? = null
    private set
  var mipMapLevelCount = 0
    private set

  fun setShaderConfig(textureChoice: GlVirtualMipMapTexture.Choice, mipMapLevelCount: Int) {
    this.textureChoice = textureChoice
    this.mipMapLevelCount = mipMapLevelCount
  }

  fun setupRegion(region: RectF, stage: RectF, totalWidth: Int, totalHeight: Int) {
    uniforms["region"] = RectF(region)
    uniforms["stage"] = RectF(stage)
    uniforms["totalSize"] = totalWidth to totalHeight
  }

  fun setUniformTextureSize(width: Int, height: Int) {
    uniforms["textureSize"] = width to height
  }

  fun setUniformBlurSize(size: Float) {
    uniforms["blurSize"] = size
  }

  fun setUniformRelativeBorder(left: Float, top: Float, right: Float, bottom: Float) {
    uniforms["relativeBorder"] = floatArrayOf(left, top, right, bottom)
  }

  fun setUniformDirection(x: Float, y: Float) {
    uniforms["direction"] = x to y
  }

  fun setUniformFocusSize(size: Float) {
    uniforms["focusSize"] = size
  }

  fun setUniformGradientSize(size: Float) {
    uniforms["gradientSize"] = size
  }

  fun setUniformStartPosition(x: Float, y: Float) {
    uniforms["startPosition"] = x to y
  }

  fun setUniformEndPosition(x: Float, y: Float) {
    uniforms["endPosition"] = x to y
  }
}

class GlProgramRadialBlur : GlProgramBlur() {
  fun setUniformFocusPosition(x: Float, y: Float) {
    uniforms["focusPosition"] = x to y
  }
}

class GlProgramLinearBlur : GlProgramBlur()

class GlProgramMirroredBlur : GlProgramBlur()

class GlProgramGaussianBlur : GlProgramBlur()
