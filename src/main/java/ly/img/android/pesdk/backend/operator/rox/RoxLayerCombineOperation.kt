/*
 * Composites the editor image and its layer list into one output texture. doOperation first maps
 * the requested region back into source space through the inverted image transformation, clipped
 * to the crop in preview. It fetches that source area, optionally paints a tiled transparency
 * background, and draws the transformed source into the current one of two ping-pong render
 * buffers. It then draws every layer, plus the watermark when set, with premultiplied-alpha
 * blending while holding the layer list's read lock. Buffered layers that need a float buffer swap
 * buffers through nextTexture, so the shared textureIndex decides which buffer is finally
 * returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20

import core.DefaultImages

import drawprograms.GlProgramShapeDraw

import jx.GlImageTexture
import jx.RenderContext
import jx.Texture

import jy.ImageTransformation
import geometry.PooledRectF
import geometry.RecyclerPool

import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.ShapeMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.WatermarkGlLayer
import ly.img.android.pesdk.backend.layer.base.GlBufferedLayer
import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings

import ry.Request
import ry.RenderRequest

class RoxLayerCombineOperation: RoxGlOperation() {

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  override fun doOperation(requested: Request): Texture {
    // region START
    val isPreviewMode = requested.isPreviewMode
    // Cropping applies only in preview mode and only while show-state flag 16 is not set;
    // otherwise the real stage rect serves as both crop rectangles.
    val useCrop = (isPreviewMode && !showState.hasStateFlag(16))
    val transformation: ImageTransformation = transformSettings.obtainImageTransformation()
    // In preview with flag 32 set, drawLayer skips every layer that reports isRelativeToCrop.
    val isStaticLayerDisable = isPreviewMode && showState.hasStateFlag(32)
    val drawStage = isPreviewMode && showState.showsTransparencyGrid()

    run {
      // The inverted transformation and all pooled rects come from this pool and are released
      // together by floatPool.recycle() at the end of the block, so none may be used after it.
      val floatPool = RecyclerPool.obtain()
      val invertedTransformation: ImageTransformation = transformation.obtainInverted(floatPool)
      val cropRect: PooledRectF
      val sourceCropRect: PooledRectF
      if (useCrop) {
        cropRect = transformSettings.getCropRect(PooledRectF.obtainIn(floatPool))
        // The crop is given in transformed space; mapping a copy through the inverse gives the
        // same area in source-image coordinates for the intersection below.
        sourceCropRect = PooledRectF.obtainIn(floatPool, cropRect).mapWith(invertedTransformation)
      } else {
        cropRect = showState.realStageRect
        sourceCropRect = showState.realStageRect
      }

      // Maps the requested output region to source space, keeps only the part inside the crop, and
      // rounds outward to whole pixels, e.g. 10.2..99.7 becomes 10..100, so the fetched source
      // covers every output pixel.
      val sourceRect: PooledRectF = PooledRectF.obtainIn(floatPool, requested.region).also {
        it.mapWith(invertedTransformation) // Transform to source space
        it.intersect(sourceCropRect)
        it.roundOut()
      }

      // A copy of the request with the narrowed region asks upstream for just that source area; it
      // is recycled right after the texture is obtained.
      val renderRequest = RenderRequest.obtainFrom(requested)
      renderRequest.setRegion(sourceRect)
      val source = requestSourceAsTexture(renderRequest)
      renderRequest.recycle()

      // Limits later draws to the crop area inside the requested region, but only between
      // glScissor.enable and disable.
      if (useCrop) glScissor.setClip(cropRect, requested.region)

      // Recording into the current buffer starts here, so the background lands in it too, and stays
      // open through the whole layer pass; the buffer is sized to the requested output.
      val nextTex = bufferTexture[textureIndex]
      nextTex.changeSize(requested.width, requested.height)
      nextTex.startRecord(true)

      if (drawStage) {
        // Draw the transparency background
        if (useCrop) glScissor.enable()
        stageShape.enable(shapeDrawProgram)
        // The stage rect spans the full clip space with texture coordinates 0..6 and the texture
        // repeats, so the transparency pattern tiles six times in each direction.
        shapeDrawProgram.setImage(transparentIdentityTexture)
        stageShape.draw()
        stageShape.disable()
        if (useCrop) glScissor.disable()
      }

      // Draw top image
      run {
        if (useCrop) glScissor.enable()

        // Places the source rect through the image transformation relative to the requested
        // region, so the source lands at its position in the output.
        imageShape.setShape(sourceRect, transformation, requested.region)
        imageShape.enable(shapeDrawProgram)
        shapeDrawProgram.setImage(source)
        imageShape.draw()
        imageShape.disable()
      }
      if (useCrop) glScissor.disable()

      floatPool.recycle()
    }
    // endregion

    // ---------------------------------------------------------------------------------------------


    run {
      // Premultiplied-alpha "over" blending for everything drawn on top of the image.
      GLES20.glEnable(GLES20.GL_BLEND)
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

      var success = true
      // The read lock is held while the layer list is iterated and released in finally even if a
      // draw throws.
      layerListSettings.acquireReadLock()
      try {
        val layerList = layerListSettings.layerSettingsList
        // finale Pass Draw all
        try {
          val layerRequest = RenderRequest.obtainFrom(requested)
          layerRequest.setTransformation(transformation)

          // Main Pass Draw all
          val lastIndex = layerList.size - 1
          var index = 0
          // Once a draw reports failure the remaining layers are skipped, but the blend function
          // is still reset after each step, so every layer starts from the same blend state.
          if (lastIndex >= 0) do {
            val next = index + 1
            if (success) {
              val layerSettings = layerList[index]
              success = drawLayer(layerSettings.layer, layerRequest, isStaticLayerDisable)
            }
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            index = next
          } while (next <= lastIndex)

          if (hasWatermark) {
            drawLayer(watermarkLayer, layerRequest, isStaticLayerDisable)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
          }

          layerRequest.recycle()
        } catch (e: Exception) {
          success = false
        }
      } finally {
        layerListSettings.releaseReadLock()
      }
      // The transformation obtained at the start is returned here, after both passes have used it.
      transformation.recycle()
      if (!success) flagAsIncomplete()
    }

    // textureIndex may have moved during the layer pass, so the buffer recording now is the one
    // stopped and returned.
    val tex = bufferTexture[textureIndex]
    tex.stopRecord()
    return tex
  }

  init {
    // The output depends on live editor state, so it is never cached.
    canCache = false
  }

  // region OperationState
  private var textureIndex = 0
  override val estimatedMemoryConsumptionFactor = 1F

  private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val layerListSettings: LayerListSettings by lazy {
    stateHandler.getStateModel(LayerListSettings::class.java)
  }
  private val transformSettings: TransformSettings by lazy {
    stateHandler.getStateModel(TransformSettings::class.java)
  }
  private val hasWatermark: Boolean by SetupBlock { layerListSettings.watermarkSettings().hasWatermark() }
  private val watermarkLayer: WatermarkGlLayer by SetupBlock { WatermarkGlLayer(stateHandler) }

  // Switches to the other buffer texture and returns the one that was drawn before
  private fun nextTexture(): RenderContext {
    val lastTexture = bufferTexture[textureIndex]
    // With two buffers the index alternates 0, 1, 0.
    textureIndex = (textureIndex + 1) % bufferTexture.size

    val texture = bufferTexture[textureIndex]
    lastTexture.stopRecord()
    // The new buffer takes the previous buffer's size so the next layer draws at the same
    // resolution.
    texture.matchSize(lastTexture)
    texture.startRecord()
    return lastTexture
  }

  private val bufferTexture: List<RenderContext> by SetupBlock {
    List(2) { RenderContext().apply { setBehaviour(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }
  }

  private val shapeDrawProgram: GlProgramShapeDraw by SetupBlock { GlProgramShapeDraw() }

  private val glScissor: GlClearScissor by SetupBlock { GlClearScissor() }
  private val imageShape: GlRect by SetupBlock { GlRect(ShapeMode.IMAGE_VERTICES, false) }
  private val stageShape: GlRect by SetupBlock {
    GlRect(
        floatArrayOf(
            -1f, +1f,
            -1f, -1f,
            +1f, +1f,
            +1f, -1f
        ),
        floatArrayOf(
            0f, 0f,
            0f, 6f,
            6f, 0f,
            6f, 6f
        ),
        true)
  }

  private val transparentIdentityTexture: GlImageTexture by SetupBlock {
    GlImageTexture().apply {
      setBehaviour(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
      uploadBitmap(ImageSource.create(DefaultImages.transparentIdentity).bitmap!!)
    }
  }

  // endregion

  private fun GlBufferedLayer.textureFor(): RenderContext? {
    // Only layers needing a float buffer cause a swap and receive the previous result as their
    // input; other layers get null.
    return if (isFloatBufferNeeded) nextTexture() else null
  }

  private fun drawLayer(gl: GlLayer, layerRequest: RenderRequest, isStaticLayerDisable: Boolean): Boolean {
    // Crop-relative layers are skipped, and counted as success, while static layers are disabled.
    if (gl.isRelativeToCrop() && isStaticLayerDisable) return true
    when (gl) {
      is GlDirectLayer -> gl.glDrawLayer(layerRequest)
      is GlBufferedLayer -> gl.drawWithBuffer(layerRequest, gl.textureFor())
    }
    return true
  }

}
