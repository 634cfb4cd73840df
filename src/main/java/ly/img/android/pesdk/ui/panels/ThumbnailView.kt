/*
 * Renders the current load result into a texture view. Each frame clears to opaque black, then, if
 * RoxLoadOperation has a render context, draws its texture onto a rect with the shape-draw
 * program. The rect and program are created lazily through GlLazy. While animation is enabled,
 * each frame posts a request for the next, which keeps redrawing continuously.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import drawprograms.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.ShapeMode
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

/**
 * Texture view that draws the loaded source onto a [GlRect] using a [GlProgramShapeDraw]
 */
open class ThumbnailView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ImgLyUITextureView(context, attrs, defStyleAttr) {

  override val isGlViewBound: Boolean
    get() = true

  /**
   * Lazy field for the shape the source is drawn on
   */
  private val shape by ImgLyUITextureView.GlLazy { GlRect(ShapeMode.DEFAULT, true) }

  /**
   * Lazy field to manage the OpenGL program resources
   */
  private val shapeDrawProgram by ImgLyUITextureView.GlLazy { GlProgramShapeDraw() }

  override fun onDrawGl() {
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)


    RoxLoadOperation.getRenderContext()?.let { renderContext ->
      // Draw the loaded source onto the shape
      shapeDrawProgram.prepare(renderContext.getTexture())
      shape.enable(shapeDrawProgram)
      shapeDrawProgram.setSource(renderContext)
      shape.draw()

      // Release what was bound for the next frame
      shape.disable()
    }

    // Posting defers the next render request until after this frame returns, rather than
    // requesting it from inside the draw call.
    if (isAnimationEnabledBound) {
      post {
        requestRender()
      }
    }
  }
}
