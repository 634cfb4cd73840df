/*
 * Runs editor views inside Robolectric activities. It covers a base view that takes its state
 * handler from its activity and gets events only while attached, texture views drawn when the
 * editor resumes, a weather smart sticker's label and drawing, and the preview's stage rectangle
 * and zoom. It also checks which GL programs the filter and thumbnail previews draw with. editor
 * builds an ImgLyActivity and editorActivity builds an EditorActivity, each from a SettingsList
 * passed in the intent. idle drains the main looper so posted work finishes before the assertions.
 */
package ly.img.android.pesdk.backend.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.FrameLayout
import core.DefaultImages
import drawprograms.GlProgramShapeDraw
import filter.FilterModel
import filterprograms.GlProgram3DLut
import filterprograms.GlProgramDuoTone
import filters.DuoToneFilter
import filters.LutFilter
import jx.GlImageTexture
import jx.RenderContext
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.ui.panels.FilterPreviewView
import ly.img.android.pesdk.ui.panels.ThumbnailView
import java.io.File
import events.OperationCalls
import events.OperationCalls.Call
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUILinearContainer
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sdk.Edition
import stickers.WeatherProvider

@RunWith(RobolectricTestRunner::class)
class EditorViewsTest {

  /** A base view of the tests; its table [ProbeViewCalls] is found by name. */
  class ProbeView(context: Context) : ImgLyUIView(context) {
    /**
     * Records attach, event and release in the order they happen.
     */
    val log = mutableListOf<String>()
    override fun onStateAttached(stateHandler: StateHandler) { log += "attached" }
    override fun onDetachedFromUI(stateHandler: StateHandler) { log += "released" }
  }

  /**
   * Event table for ProbeView, holding only Probe.EVENT, run on the firing thread and appended to
   * the log.
   */
  class ProbeViewCalls : OperationCalls {
    override fun getInitCall(): Call? = null
    override fun getSynchronyCalls(): Map<String, Call> = mapOf("Probe.EVENT" to Call { _, target, _ -> (target as ProbeView).log += "event" })
    override fun getMainThreadCalls(): Map<String, Call> = emptyMap()
    override fun getWorkerThreadCalls(): Map<String, Call> = emptyMap()
  }

  /**
   * Counts onDrawGl calls so frame draws can be compared.
   */
  class FrameCounter(context: Context) : ImgLyUITextureView(context) {
    var frames = 0
    override fun onDrawGl() { frames++ }
  }

  private fun editor(settings: SettingsList = SettingsList(Edition.PESDK)): ImgLyActivity {
    // The settings list reaches the activity only through this intent extra.
    val intent = Intent(RuntimeEnvironment.getApplication(), ImgLyActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(ImgLyActivity::class.java, intent).setup().get()
  }

  private fun editorActivity(settings: SettingsList = SettingsList(Edition.PESDK)) = Robolectric.buildActivity(EditorActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)).setup()

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun baseViewUsesItsActivitysHandlerWhileAttachedAndActivityRoutesResults() {
    val settings = SettingsList(Edition.PESDK)
    val activity = editor(settings)
    // The activity's handler holds the very list passed in the intent.
    assertSame(settings, activity.stateHandler.settingsList)
    val view = ProbeView(activity)
    // A view built with the activity as its context gets the activity's handler even before it is
    // attached.
    assertSame(activity.stateHandler, view.stateHandler)
    val config = activity.stateHandler[SmartStickerConfig::class]

    activity.setContentView(view)
    config.dispatchEvent("Probe.EVENT")
    activity.setContentView(FrameLayout(activity))
    config.dispatchEvent("Probe.EVENT")
    // The event sent while attached is logged. Replacing the content releases the view, so the
    // second event is not logged.
    assertEquals(listOf("attached", "event", "released"), view.log)

    // Outside an editor: the view prints and has no handler, the linear container throws.
    val app = RuntimeEnvironment.getApplication()
    assertNull(ProbeView(app).stateHandler)
    assertThrows(RuntimeException::class.java) { object : ImgLyUILinearContainer(app) {} }

    var result: Int? = null
    activity.startForResult(Intent(Intent.ACTION_PICK)) { code, _ -> result = code }
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
    // The callback given to startForResult receives the code delivered by receiveResult.
    assertEquals(Activity.RESULT_OK, result)
  }

  @Test
  fun editorResumeLiveOrHeldDrawsTextureViews() {
    val editor = editorActivity()
    val activity = editor.get()
    val root = FrameLayout(activity).also { activity.setContentView(it) }
    // Attached after the editor resumed: the held RESUME draws a frame.
    val view = FrameCounter(activity).also { root.addView(it) }
    idle()
    // One frame is drawn after idling.
    assertEquals(1, view.frames)
    editor.pause().resume()
    idle()
    // Pausing and resuming draws a second frame.
    assertEquals(2, view.frames)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun weatherStickerLabelSizeAndDrawing() {
    val activity = editor()
    activity.stateHandler[SmartStickerConfig::class].weatherProvider = object : WeatherProvider {
      override fun getTemperature() = 21f
      override fun getTemperatureUnit() = WeatherProvider.TemperatureUnit.Celsius
    }
    val boxed = SmartWeatherSticker(activity, Color.WHITE, DefaultImages.DefaultThumbnail, Color.BLUE, SmartWeatherSticker.IconAlignment.Top)
    assertEquals("––°C", boxed.text)
    // The expected label, and the size that follows from it with the icon on top.
    assertEquals(1324 to 1347, boxed.size.width to boxed.size.height)
    val bitmap = Bitmap.createBitmap(boxed.size.width, boxed.size.height, Bitmap.Config.ARGB_8888)
    boxed.draw(Canvas(bitmap))
    // A pixel at the top centre, 662 of 1324 wide, takes the fourth argument's colour, while the
    // corner stays transparent.
    assertEquals(Color.BLUE, bitmap.getPixel(662, 40))
    assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2))

    val bare = SmartWeatherSticker(editor(), Color.WHITE, DefaultImages.DefaultThumbnail, iconAlignment = SmartWeatherSticker.IconAlignment.Left)
    assertEquals("Error", bare.text)
    // Built without that colour and with the icon on the left, the sticker reads "Error" and is 64
    // high.
    assertEquals(64, bare.size.height)
  }

  @Test
  fun editorPreviewRecordsItsViewportAndForwardsZoom() {
    val file = File.createTempFile("source", ".png").apply {
      outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    val settings = SettingsList(Edition.PESDK).apply { getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(file) }
    val activity = editor(settings)
    val handler = activity.stateHandler
    handler[LoadState::class]
    val preview = EditorPreview(activity)
    activity.setContentView(FrameLayout(activity).apply {
      addView(preview, FrameLayout.LayoutParams(300, 200).apply { leftMargin = 10; topMargin = 20 })
    })
    idle()
    // Waits up to 5 s for each thread named ImageSourcePathLoad0 so the source is ready before the
    // checks.
    Thread.getAllStackTraces().keys.filter { it.name == "ImageSourcePathLoad0" }.forEach { it.join(5000) }
    val at = IntArray(2).also { preview.getLocationOnScreen(it) }
    val show = handler[EditorShowState::class]
    // The stage rectangle equals the view's 300×200 bounds on screen, not its margins inside the
    // parent.
    assertEquals(RectF(at[0].toFloat(), at[1].toFloat(), at[0] + 300f, at[1] + 200f), show.stageRect)
    assertTrue(handler.contains("EditorShowState.TRANSFORMATION"))

    preview.scaleToOriginalResolution()
    // At 1:1 scale the 300×200 stage shows the centre of the 800×600 image: (800 − 300) / 2 = 250
    // and (600 − 200) / 2 = 200.
    assertEquals(RectF(250f, 200f, 550f, 400f), RectF(show.realStageRect))
    preview.resetTransformation()
    // Reset fits the whole image again, 0..800 × 0..600.
    assertEquals(RectF(0f, 0f, 800f, 600f), RectF(show.realStageRect))
  }

  @Test
  fun filterPreviewPicksItsProgramAndThumbnailAnimates() {
    val file = File.createTempFile("source", ".png").apply {
      outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    // The editor showing a source fills the shared preview that the views draw.
    val editor = editorActivity(SettingsList(Edition.PESDK).apply { getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(file) })
    val activity = editor.get()
    // Polls until the load step's shared render context has drawn something.
    while (RoxLoadOperation.getRenderContext()?.drawn.isNullOrEmpty()) { idle(); Thread.sleep(10) }
    val root = FrameLayout(activity).also { activity.setContentView(it) }
    val filterView = FilterPreviewView(activity).also { root.addView(it) }
    val target = RenderContext(72, 72)
    // Records the programs used while draw runs and the looper is idled.
    fun drawnWith(draw: () -> Unit) = target.run { startRecord(true); draw(); idle(); stopRecord(); drawnWith.toList() }

    val lut = LutFilter("lut", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), 8, 2, 0.5f)
    val lutProgram = drawnWith { filterView.setFilter(lut); filterView.requestRender() }.single() as GlProgram3DLut
    val lutTexture = lutProgram.uniforms["lutTexture"] as GlImageTexture
    // The LUT texture is 16 wide, and the filter's 8 and 2 arrive as the lutSize and lutOffset
    // uniforms.
    assertEquals(listOf(16, 8, 2), listOf(lutTexture.width, lutProgram.uniforms["lutSize"], lutProgram.uniforms["lutOffset"]))
    lutTexture.upload(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
    drawnWith { filterView.requestRender() }
    // After the texture is overwritten with a 4×4 image, a plain re-render keeps it.
    assertEquals(4, lutTexture.width)
    drawnWith { editor.pause().resume() }
    // Pausing and resuming the editor brings the 16 wide LUT back.
    assertEquals(16, lutTexture.width)

    val duo = drawnWith { filterView.setFilter(DuoToneFilter("duo", Color.BLACK, Color.RED)); filterView.requestRender() }.single()
    assertEquals(Color.RED, (duo as GlProgramDuoTone).uniforms["lightColor"])
    // A filter of no known kind draws with the plain shape program.
    assertTrue(drawnWith { filterView.setFilter(object : FilterModel("none") {}); filterView.requestRender() }.single() is GlProgramShapeDraw)

    val thumbnail = ThumbnailView(activity).also { root.addView(it) }
    // While animation is on, each frame asks for the next: step the looper instead of idling it.
    target.startRecord(true)
    thumbnail.requestRender()
    repeat(8) { shadowOf(Looper.getMainLooper()).runOneTask() }
    target.stopRecord()
    // Eight single looper tasks produce at least three frames.
    assertTrue(target.drawn.size >= 3)
    Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    idle()
    // With the animator duration scale at 0, one request draws exactly one frame.
    assertEquals(1, drawnWith { thumbnail.requestRender() }.size)
  }
}
