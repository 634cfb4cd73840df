package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import assets.TextAttributes
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.sdk.config.Color
import ly.img.android.sdk.config.ColorPalette
import ly.img.android.sdk.config.Configuration
import ly.img.android.sdk.config.Textdesign
import ly.img.android.sdk.config.FontElement
import ly.img.android.sdk.config.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import sdk.Edition

/** The text, text design, font and sprite duration tools, opened in the running editor. */
@RunWith(RobolectricTestRunner::class)
class TextToolPanelsTest {

  private val s = 1_000_000_000L
  private lateinit var handler: StateHandler
  private val menu get() = handler[UiStateMenu::class]
  private val layers get() = handler[LayerListSettings::class]

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun editor(settings: SettingsList = LicensedSettingsList()) {
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    handler = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get().stateHandler
  }

  private fun open(id: String): View {
    menu.openTool(id)
    idle()
    return menu.currentPanel.toolView
  }

  private fun tap(panel: View, listId: Int, position: Int) {
    val list = panel.findViewById<RecyclerView>(listId)
    list.measure(2000, 200)
    list.layout(0, 0, 2000, 200)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
  }

  /** Types the text into the open text tool's field and sends the keyboard's done. */
  private fun type(text: String) {
    menu.currentPanel.toolView.findViewById<EditText>(R.id.textInput).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
    idle()
  }

  private class Row(id: Int) : AbstractOptionItem(id)

  @Test
  fun textToolAddsATextLayerInTheDefaultFontAndTheTextOptionsEditIt() {
    editor()
    open("imgly_tool_text")
    type("")
    assertTrue(layers.layerSettingsList.isEmpty())
    assertNull(menu.currentToolId)

    open("imgly_tool_text")
    type("Hello")
    val text = layers.layerSettingsList.single() as TextLayerSettings
    assertSame(text, layers.getSelectedLayer())
    val attributes = text.getAttributes()!!
    assertEquals(listOf("Hello", Paint.Align.CENTER, 0xFFFFFFFF.toInt()), listOf(attributes.text, attributes.alignment, attributes.foregroundColor))
    assertEquals(Uri.parse("android.resource://ly.img.android.pesdk.ui/raw/imgly_font_serif"), attributes.font.uri)
    // The new text is edited in the text options, which open the text tool on it: its text is shown and replaced.
    assertEquals("imgly_tool_text_options", menu.currentToolId)
    (menu.currentPanel as TextOptionToolPanel).onItemClick(Row(1))
    idle()
    assertEquals("Hello", menu.currentPanel.toolView.findViewById<EditText>(R.id.textInput).text.toString())
    type("Bye")
    assertEquals(listOf("Bye", 1), listOf(attributes.text, layers.layerSettingsList.size))
    assertEquals("imgly_tool_text_options", menu.currentToolId)
  }

  @Test
  fun textDesignRowAddsItsLayerInTheDefaultColourAndItsOptionsEditIt() {
    val settings = LicensedSettingsList()
    val colors = listOf("#FF0000", "#0000FF").map { raw -> ColorPalette().apply { color = Color().apply { parseRaw(raw) } } }
    Configuration().apply { textdesign = Textdesign().apply { this.colors = colors.toTypedArray() } }.applyOn(settings)
    editor(settings)
    val view = open("imgly_tool_text_design")
    view.findViewById<EditText>(R.id.textInput).setText("Sale")
    tap(view, R.id.textDesignList, 2)
    val design = layers.getSelectedLayer() as TextDesignLayerSettings
    assertEquals(listOf(handler[UiConfigTextDesign::class].textDesignList[2].id, "Sale", 0xFFFF0000.toInt()), listOf(design.stickerConfig.id, design.text, design.color))
    assertEquals(listOf(design), layers.layerSettingsList)

    // Its options: the blue row (after the header), invert, bring to front, add another, delete.
    assertEquals("imgly_tool_text_design_options", menu.currentToolId)
    val options = menu.currentPanel.toolView
    tap(options, R.id.colorList, 2)
    tap(options, R.id.optionList, 3)
    assertEquals(listOf(0xFF0000FF.toInt(), true), listOf(design.color, design.isInverted()))
    tap(options, R.id.optionList, 0)
    assertEquals("imgly_tool_text_design", menu.currentToolId)
    tap(menu.currentPanel.toolView, R.id.textDesignList, 0)
    assertEquals(listOf("imgly_tool_text_design_options", 2), listOf(menu.currentToolId, layers.layerSettingsList.size))
    layers.selectLayer(design)
    tap(options, R.id.optionList, 4)
    assertSame(design, layers.layerSettingsList.last())
    tap(options, R.id.optionList, 1)
    assertEquals(listOf(null, 1), listOf(menu.currentToolId, layers.layerSettingsList.size))
  }

  @Test
  fun fontRowOfTheTextOptionsOpensTheFontsAndATapSetsTheFont() {
    val settings = LicensedSettingsList()
    val fonts = listOf("imgly_font_serif", "imgly_font_mono").map { id -> FontElement().apply { identifier = id } }
    Configuration().apply { text = Text().apply { this.fonts = fonts.toTypedArray() } }.applyOn(settings)
    editor(settings)
    val text = TextLayerSettings(TextAttributes("Hi", Paint.Align.LEFT, null, 0, 0))
    layers.addLayer(text)
    layers.selectLayer(text)
    tap(open("imgly_tool_text_options"), R.id.optionList, 0)
    assertEquals("imgly_tool_text_font", menu.currentToolId)
    tap(menu.currentPanel.toolView, R.id.fontList, 1)
    assertEquals("imgly_font_mono", text.getAttributes()!!.font.id)
    assertEquals("imgly_font_mono", handler[UiStateText::class].fontId)
  }

  @Test
  fun alignmentRowCyclesOnFromTheTextSelectedWhileTheOptionsAreOpen() {
    editor()
    val (left, right) = listOf(Paint.Align.LEFT, Paint.Align.RIGHT).map { TextLayerSettings(TextAttributes("Hi", it, null, 0, 0)).also(layers::addLayer) }
    layers.selectLayer(left)
    val panel = open("imgly_tool_text_options")
    layers.selectLayer(right)
    idle()
    val rows = (panel.findViewById<RecyclerView>(R.id.optionList).adapter as DataSourceListAdapter).data
    tap(panel, R.id.optionList, rows.indexOfFirst { (it as AbstractOptionItem).id == 5 })
    assertEquals(Paint.Align.LEFT, right.getAttributes()!!.alignment)
  }

  @Test
  fun durationRowOfAVideoSetsTheSpritesTimeRange() {
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/v/source.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
    editor(LicensedSettingsList(Edition.VESDK))
    handler[LoadSettings::class].source = Uri.parse("file:///v/source.mp4")
    handler[LoadState::class].apply { loadSourceInfo(); notifyChange("LoadState.SOURCE_INFO") }
    val text = TextLayerSettings(TextAttributes())
    layers.addLayer(text)
    layers.selectLayer(text)
    tap(open("imgly_tool_text_options"), R.id.optionList, 0)
    assertEquals("imgly_tool_sprite_duration", menu.currentToolId)
    val slider = menu.currentPanel.toolView.findViewById<TrimSlider>(R.id.spriteDurationSlider)
    assertEquals(listOf(0L, 10 * s), listOf(slider.startTimeInNanoseconds, slider.endTimeInNanoseconds))
    slider.startTimeInNanoseconds = 2 * s
    slider.endTimeInNanoseconds = 6 * s
    assertEquals(listOf(2 * s, 6 * s), listOf(text.startTimeInNano, text.endTimeInNano))
    slider.endTimeInNanoseconds = 20 * s
    slider.startTimeInNanoseconds = 12 * s
    assertEquals(listOf(10 * s, 10 * s), listOf(text.startTimeInNano, text.endTimeInNano))
  }

  @Test
  fun withoutLicenceNoneOfTheToolsOpens() {
    editor(SettingsList(Edition.VESDK))
    val text = TextLayerSettings(TextAttributes())
    layers.addLayer(text)
    layers.selectLayer(text)
    for (id in listOf("imgly_tool_text", "imgly_tool_text_design", "imgly_tool_text_font", "imgly_tool_sprite_duration")) {
      menu.openTool(id)
      assertNull(id, menu.currentToolId)
    }
  }
}
