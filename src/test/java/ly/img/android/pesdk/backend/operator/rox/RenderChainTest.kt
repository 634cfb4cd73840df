/*
 * Drives RoxOperator render chains that mix two test steps with real operations, covering linking,
 * reuse of a clean preview, loading a PNG source, radial focus blur and layer combining. EndOp
 * asks its source for the region and size held in its companion fields. SourceOp records each
 * request and answers a texture of that size, so a test can read what each step was asked for. The
 * steps a test needs are read back from SourceOp.made.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import app.AppContext
import org.robolectric.RuntimeEnvironment
import jx.RenderContext
import jx.GlImageTexture
import jx.GlVirtualMipMapTexture
import ly.img.android.opengl.canvas.GlThreadRunner
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import py.GlProgramRadialBlur
import ry.RenderRequest
import sdk.Edition
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class RenderChainTest {
  private val context = RuntimeEnvironment.getApplication()
  private lateinit var handler: StateHandler
  private lateinit var operator: RoxOperator
  private var changes = 0

  @Before
  fun setUp() {
    // made and EndOp's request are companion state shared by every test, so they are reset before
    // each one.
    SourceOp.made.clear()
    EndOp.region = RectF(0f, 0f, 400f, 300f)
    EndOp.width = 400
    EndOp.height = 300
    handler = StateHandler(context, SettingsList(Edition.PESDK))
    operator = RoxOperator(handler, true)
    operator.setCallback(object : RoxOperator.RenderCallback {
      // Counts operator change notifications; flagging a step dirty raises one.
      override fun onOperatorChanged() {
        changes++
      }
    })
  }

  private fun chain(vararg classes: Class<out RoxOperation>): List<RoxOperation> {
    // The same classes serve as both the preview and the export chain.
    operator.setOperations(*classes)
    operator.setExportOperations(*classes)
    // Only SourceOp and EndOp add themselves to made, so real operations between them never appear
    // in the returned list.
    return SourceOp.made
  }

  @Test
  fun operatorLinksOneBoundInstancePerClass() {
    operator.setOperations(SourceOp::class.java, RoxFilterOperation::class.java, EndOp::class.java)
    operator.setExportOperations(SourceOp::class.java, EndOp::class.java)
    val (source, end) = SourceOp.made
    // Both lists name SourceOp and EndOp, yet only two instances exist, because one instance per
    // class is shared by preview and export.
    assertEquals(2, SourceOp.made.size)
    val filter = source.nextOperation as RoxFilterOperation
    assertSame(end, filter.nextOperation)
    // The preview chain passes through the filter, while the export chain links source straight to
    // end.
    assertSame(end, source.nextExportOperation)
    assertSame(end, source.last())
    assertSame(end, source.lastAtExport())
    assertSame(handler, filter.stateHandler)
    assertTrue(end.isHeadlessRendered)
  }

  @Test
  fun cleanPreviewIsReusedUntilFlaggedDirty() {
    // The end step passes the operator's request on unchanged, so each step answers the same one.
    EndOp.region = RectF()
    EndOp.width = 0
    EndOp.height = 0
    // With no region and a zero size in EndOp, the request is passed on unchanged.
    val (source, end) = chain(SourceOp::class.java, EndOp::class.java)
    operator.render(true)
    operator.render(true)
    assertEquals(1, (source as SourceOp).requests.size)
    // The second preview render reuses the clean result, so the source was asked once and the end
    // ran once.
    assertEquals(1, (end as EndOp).runs)
    source.flagAsDirty()
    // flagAsDirty notified the callback once, and the next preview render asks the source again.
    assertEquals(1, changes)
    operator.render(true)
    assertEquals(2, source.requests.size)
    assertEquals(2, end.runs)
    operator.render(false)
    operator.render(false)
    // Export renders are not reused, and each adds a request, so 2 + 2 = 4.
    assertEquals(4, source.requests.size)
  }

  private fun loadPngSource() {
    val file = File(context.cacheDir, "source.png")
    // An 800×600 PNG is written to the cache directory as the editor's source.
    file.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
    handler.getStateModel(LoadState::class.java).loadSourceInfo()
  }

  @Test
  fun loadStepRendersRequestedRegionAndMarksPreloadedOnce() {
    loadPngSource()
    var preloaded = 0
    handler.addEventCallback({ _, _ -> preloaded++ }, "LoadState.SOURCE_PRELOADED")
    // Only EndOp lands in made, so the load step itself is not listed.
    val (end) = chain(RoxLoadOperation::class.java, EndOp::class.java)
    operator.render(true)
    val texture = (end as EndOp).result as RenderContext
    assertEquals(400 to 300, texture.width to texture.height)
    // The result has EndOp's 400×300 size, while the drawn image is the full 800 wide source.
    assertEquals(800, texture.drawn.single()!!.width)
    // Released on the GL thread, the step sets up again; the source it already has is not loaded again.
    val released = CountDownLatch(1)
    GlThreadRunner.post { operator.releaseGlContext(); released.countDown() }
    // The latch waits until the release posted to the GL thread has run, and only then is the
    // runner stopped.
    released.await()
    GlThreadRunner.quit()
    operator.render(true)
    // SOURCE_PRELOADED fired once across both renders.
    assertEquals(1, preloaded)
  }

  @Test
  fun focusPassesThroughOrRendersRadialLevels() {
    val (source, end) = chain(SourceOp::class.java, RoxFocusOperation::class.java, EndOp::class.java)
    operator.render(true)
    // With focus off, the focus step passes the source texture through unchanged.
    assertSame((source as SourceOp).answer, (end as EndOp).result)

    handler.getStateModel(EditorShowState::class.java).setViewport(0, 0, 1000, 1000)
    handler.getStateModel(FocusSettings::class.java).focusMode = FocusSettings.FocusMode.RADIAL
    EndOp.region = RectF(0f, 0f, 3000f, 2000f)
    EndOp.width = 3000
    EndOp.height = 2000
    source.requests.clear()
    operator.render(false)
    // Stage 1000: blur level 5 over 4 steps; 3000 + 16 * 5 exceeds half of the 4096 limit: 2 levels.
    assertEquals(listOf(1, 2), source.requests.map { it.zoom })
    // The first request is grown by the blur level of 5 on every side, from 0..3000 × 0..2000 to
    // -5..3005 × -5..2005.
    assertEquals(RectF(-5f, -5f, 3005f, 2005f), RectF(source.requests[0].region))
    val result = end.result as RenderContext
    assertEquals(3000 to 2000, result.width to result.height)
    val radial = result.drawnWith.single() as GlProgramRadialBlur
    assertEquals(2, radial.mipMapLevelCount)
    // blurSize is derived from the 1000 stage: 1000 / 20 = 50, then 50 * 0.5 + 1 = 26.
    assertEquals(1000 / 20 * 0.5f + 1, radial.uniforms["blurSize"])
    // The last level keeps the border of the steps it stands for: 2^(4-1) * 5 on each side.
    val levels = (result.drawn.single() as GlVirtualMipMapTexture).textures
    // Level one is 3000 + 2 * 5 = 3010 wide. Level two is 3000 / 2 + 2 * 40 = 1580 wide and 2000 /
    // 2 + 80 = 1080 high.
    assertEquals(listOf(3010 to 2010, 1580 to 1080), levels.take(2).map { it.width to it.height })
  }

  @Test
  fun layersDrawInListOrderWithWatermarkLastAndCropRelativeSkipped() {
    val file = File(context.cacheDir, "mark.png")
    // A 20×10 watermark image, told apart from other draws by its width.
    file.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    handler.getStateModel(WatermarkSettings::class.java).image = ImageSource.create(Uri.fromFile(file))
    // The middle layer is relative to the crop; the other two are not.
    val marks = listOf(MarkLayerSettings(false), MarkLayerSettings(true), MarkLayerSettings(false))
    marks.forEach { handler.getStateModel(LayerListSettings::class.java).addLayer(it) }
    val (source, end) = chain(SourceOp::class.java, RoxLayerCombineOperation::class.java, EndOp::class.java)
    operator.render(true)
    val drawn = ((end as EndOp).result as RenderContext).drawn
    // The source comes first, then the layers in list order; dropLast removes the watermark from
    // the comparison.
    assertEquals(listOf((source as SourceOp).answer) + marks.map { it.mark }, drawn.dropLast(1))
    assertEquals(20, (drawn.last() as GlImageTexture).width)

    handler.getStateModel(EditorShowState::class.java).setStateFlag(32, true)
    operator.render(true)
    // With state flag 32 on, the middle, crop-relative layer is left out while the others keep
    // their order.
    assertEquals(listOf(marks[0].mark, marks[2].mark), (end.result as RenderContext).drawn.drop(1).dropLast(1))
  }

  @Test
  fun transparencyGridIsDrawnUnderAPngImage() {
    AppContext.context = context // as the editor activity sets it
    loadPngSource()
    val (source, end) = chain(SourceOp::class.java, RoxLayerCombineOperation::class.java, EndOp::class.java)
    operator.render(true)
    val drawn = ((end as EndOp).result as RenderContext).drawn
    assertEquals(2, drawn.size)
    assertTrue(drawn[0] is GlImageTexture)
    // A grid texture is drawn first and the source second, with no watermark because none is set.
    assertSame((source as SourceOp).answer, drawn[1])
  }

  /**
   * Layer settings whose layer only adds its own mark to the current RenderContext, so the drawing
   * order can be compared; relative sets isRelativeToCrop.
   */
  class MarkLayerSettings(private val relative: Boolean) : AbsLayerSettings() {
    val mark = RenderContext()

    override fun createLayer(): Layer = object : GlDirectLayer() {
      override fun isRelativeToCrop() = relative

      override fun glDrawLayer(request: RenderRequest) {
        RenderContext.current()!!.drawn.add(mark)
      }
    }
  }
}
