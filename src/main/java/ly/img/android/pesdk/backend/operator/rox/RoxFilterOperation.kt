/*
 * Applies the filter of FilterSettings to the source: a lookup-table filter through the LUT
 * program, a duotone filter through the duotone program, each drawn into its own render context at
 * the request's size. Without such a filter the source passes through. RoxFilterCalls flags it
 * dirty when the filter or its intensity changes.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import filterprograms.GlProgram3DLut
import filterprograms.GlProgramDuoTone
import filters.DuoToneFilter
import filters.LutFilter
import jx.GlImageTexture
import jx.RenderContext
import jx.Texture
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ry.RenderRequest
import ry.Request

class RoxFilterOperation : RoxGlOperation() {
  override val estimatedMemoryConsumptionFactor = 1f

  private val filterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }
  private val shape by SetupBlock { GlRect() }
  private val lutProgram by SetupBlock { GlProgram3DLut() }
  private val duoToneProgram by SetupBlock { GlProgramDuoTone() }
  private val lutTexture by SetupBlock { GlImageTexture().apply { setBehaviour(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }
  private val frameBuffer by SetupBlock { RenderContext() }

  override fun doOperation(requested: Request): Texture {
    val renderRequest = RenderRequest.obtainFrom(requested)
    val source = requestSourceAsTexture(renderRequest)
    renderRequest.recycle()
    val filter = filterSettings.getFilter()
    if (filter !is LutFilter && filter !is DuoToneFilter) return source

    frameBuffer.changeSize(requested.width, requested.height)
    frameBuffer.startRecord(true)
    if (filter is LutFilter) {
      lutTexture.uploadBitmap(filter.lutImage)
      shape.enable(lutProgram)
      lutProgram.setLutTexture(lutTexture)
      lutProgram.setLutSize(filter.lutSize)
      lutProgram.setLutOffset(filter.lutOffset)
      lutProgram.setLutScale(filter.lutScale)
      lutProgram.setIntensity(filterSettings.getIntensity())
      lutProgram.setUniformImage(source)
    } else if (filter is DuoToneFilter) {
      shape.enable(duoToneProgram)
      duoToneProgram.setDarkColor(filter.darkColor)
      duoToneProgram.setLightColor(filter.lightColor)
      duoToneProgram.setUniformImage(source)
    }
    shape.draw()
    shape.disable()
    frameBuffer.stopRecord()
    return frameBuffer
  }
}
