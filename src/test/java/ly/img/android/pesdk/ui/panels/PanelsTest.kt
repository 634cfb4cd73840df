package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import result.EditorResult
import java.io.File
import java.time.Duration

/** The editor screen and the panels that UiStateMenu opens in it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelsTest {

  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun editor(settings: SettingsList = LicensedSettingsList()): EditorActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
  }

  private fun open(activity: EditorActivity, id: String): View {
    activity.stateHandler[UiStateMenu::class].openTool(id)
    idle()
    return activity.stateHandler[UiStateMenu::class].getCurrentPanel()!!.toolView
  }

  /** Taps the row at [position] of the list with that id. */
  private fun tap(panel: View, listId: Int, position: Int) {
    val list = panel.findViewById<RecyclerView>(listId)
    list.measure(2000, 200)
    list.layout(0, 0, 2000, 200)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
  }

  @Test
  fun editorOpensToolsAndReturnsItsExport() {
    val source = File(RuntimeEnvironment.getApplication().cacheDir, "editor.png")
    source.outputStream().use { Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val settings = LicensedSettingsList().apply { getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source) }
    val activity = editor(settings)
    val container = activity.findViewById<ViewGroup>(R.id.toolContainer)
    open(activity, "imgly_tool_filter")
    assertEquals(1, container.childCount)
    assertTrue(activity.stateHandler[UiStateMenu::class].currentPanel is FilterToolPanel)
    activity.stateHandler[UiStateMenu::class].closeCurrentTool()
    idle()
    assertEquals(0, container.childCount)

    activity.findViewById<View>(R.id.acceptButton).performClick()
    val end = System.currentTimeMillis() + 20000
    while (!activity.isFinishing && System.currentTimeMillis() < end) {
      Thread.sleep(20)
      idle()
    }
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    val result = shadowOf(activity).resultIntent
    @Suppress("DEPRECATION")
    assertTrue(File(result.getParcelableExtra<Uri>(EditorResult.RESULT_URI)!!.path!!).length() > 0)

    val closed = editor()
    closed.findViewById<View>(R.id.closeButton).performClick()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
  }

  @Test
  fun colourOptionsWriteTheSelectedLayersColour() {
    val activity = editor()
    val layers = activity.stateHandler[LayerListSettings::class]
    val sticker = ImageStickerLayerSettings().also { layers.addLayer(it) }
    val text = TextLayerSettings().also { layers.addLayer(it) }
    val cases = listOf<Triple<String, Any, () -> Int>>(
      Triple("imgly_tool_sticker_ink_color", sticker, { sticker.colorizeColor }),
      Triple("imgly_tool_sticker_tint_color", sticker, { sticker.solidColor }),
      Triple("imgly_tool_text_foreground_color", text, { text.getAttributes()!!.foregroundColor }),
      Triple("imgly_tool_text_background_color", text, { text.getAttributes()!!.backgroundColor })
    )
    for ((id, layer, read) in cases) {
      layers.selectLayer(layer as ly.img.android.pesdk.backend.model.state.AbsLayerSettings)
      val panel = open(activity, id)
      tap(panel, R.id.colorList, 2)
      assertEquals(id, 0xFF000000.toInt(), read())
      activity.stateHandler[UiStateMenu::class].closeCurrentTool()
    }
    // Without a selected layer only the text state takes the pick.
    layers.selectLayer(null)
    tap(open(activity, "imgly_tool_text_foreground_color"), R.id.colorList, 1)
    assertEquals(0xFF000000.toInt(), text.getAttributes()!!.foregroundColor)
    assertEquals(0xFF7D7D7D.toInt(), activity.stateHandler[UiStateText::class].foregroundColor)
    tap(open(activity, "imgly_tool_sticker_ink_color"), R.id.colorList, 1)
    assertEquals(0xFF000000.toInt(), sticker.colorizeColor)
  }

  @Test
  fun squareContainerMeasuresSquare() {
    val container = SquareContainer(editor())
    container.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
    assertEquals(listOf(300, 300), listOf(container.measuredWidth, container.measuredHeight))
  }
}
