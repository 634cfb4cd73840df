package ly.img.android.pesdk.backend.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import core.DefaultImages
import events.OperationCalls
import events.OperationCalls.Call
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUILinearContainer
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
    val log = mutableListOf<String>()
    override fun onStateAttached(stateHandler: StateHandler) { log += "attached" }
    override fun onDetachedFromUI(stateHandler: StateHandler) { log += "released" }
  }

  class ProbeViewCalls : OperationCalls {
    override fun getInitCall(): Call? = null
    override fun getSynchronyCalls(): Map<String, Call> = mapOf("Probe.EVENT" to Call { _, target, _ -> (target as ProbeView).log += "event" })
    override fun getMainThreadCalls(): Map<String, Call> = emptyMap()
    override fun getWorkerThreadCalls(): Map<String, Call> = emptyMap()
  }

  class FrameCounter(context: Context) : ImgLyUITextureView(context) {
    var frames = 0
    override fun onDrawGl() { frames++ }
  }

  private fun editor(settings: SettingsList = SettingsList(Edition.PESDK)): ImgLyActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), ImgLyActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(ImgLyActivity::class.java, intent).setup().get()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun baseViewUsesItsActivitysHandlerWhileAttachedAndActivityRoutesResults() {
    val settings = SettingsList(Edition.PESDK)
    val activity = editor(settings)
    assertSame(settings, activity.stateHandler.settingsList)
    val view = ProbeView(activity)
    assertSame(activity.stateHandler, view.stateHandler)
    val config = activity.stateHandler[SmartStickerConfig::class]

    activity.setContentView(view)
    config.dispatchEvent("Probe.EVENT")
    activity.setContentView(FrameLayout(activity))
    config.dispatchEvent("Probe.EVENT")
    assertEquals(listOf("attached", "event", "released"), view.log)

    // Outside an editor: the view prints and has no handler, the linear container throws.
    val app = RuntimeEnvironment.getApplication()
    assertNull(ProbeView(app).stateHandler)
    assertThrows(RuntimeException::class.java) { object : ImgLyUILinearContainer(app) {} }

    var result: Int? = null
    activity.startForResult(Intent(Intent.ACTION_PICK)) { code, _ -> result = code }
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
    assertEquals(Activity.RESULT_OK, result)
  }

  @Test
  fun editorResumeLiveOrHeldDrawsTextureViews() {
    val activity = editor()
    val root = FrameLayout(activity).also { activity.setContentView(it) }
    val live = FrameCounter(activity).also { root.addView(it) }
    idle()
    assertEquals(0, live.frames)
    activity.stateHandler[SmartStickerConfig::class].dispatchEvent("EditorShowState.RESUME")
    idle()
    assertEquals(1, live.frames)

    val late = FrameCounter(activity).also { root.addView(it) }
    idle()
    assertEquals(1, late.frames)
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
    assertEquals(1324 to 1347, boxed.size.width to boxed.size.height)
    val bitmap = Bitmap.createBitmap(boxed.size.width, boxed.size.height, Bitmap.Config.ARGB_8888)
    boxed.draw(Canvas(bitmap))
    assertEquals(Color.BLUE, bitmap.getPixel(662, 40))
    assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2))

    val bare = SmartWeatherSticker(editor(), Color.WHITE, DefaultImages.DefaultThumbnail, iconAlignment = SmartWeatherSticker.IconAlignment.Left)
    assertEquals("Error", bare.text)
    assertEquals(64, bare.size.height)
  }
}
