/* Draws the watermark image of WatermarkSettings over the composed image. */
package ly.img.android.pesdk.backend.layer

import android.opengl.GLES20
import drawprograms.GlProgramShapeDraw
import jx.GlImageTexture
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ry.RenderRequest

class WatermarkGlLayer(stateHandler: StateHandler) : GlDirectLayer() {
  private val settings = stateHandler.getStateModel(WatermarkSettings::class.java)
  private val shape by lazy { GlRect() }
  private val program by lazy { GlProgramShapeDraw() }
  /**
   * Sampled with linear filtering and clamped edges; like the rect and program, it is created on
   * first use.
   */
  val texture by lazy { GlImageTexture().apply { setBehaviour(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) } }

  override fun glDrawLayer(request: RenderRequest) {
    // With no watermark image, or a null bitmap, nothing is drawn for this frame.
    val bitmap = settings.image?.bitmap ?: return
    // The texture is filled from the bitmap on every draw, not once.
    texture.uploadBitmap(bitmap)
    shape.enable(program)
    program.setImage(texture)
    shape.draw()
    // Enable and disable pair around the one draw call of the rect.
    shape.disable()
  }
}
