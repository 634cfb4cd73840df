/*
 * Exercises EditorActivity and the panels that UiStateMenu opens in it. The areas covered are the
 * tool list, opening and closing panels, accepting with an export result and closing with a
 * cancel, colour pickers that write to the selected layer, overlay picking with blend mode and
 * intensity, and the sticker and text option panels with their history and tool switching. It also
 * covers the main-menu configuration and SquareContainer's measuring. editor() starts the activity
 * from a settings list. open() asks UiStateMenu for a tool and returns the panel's view after
 * idling. tap() lays out a list so its rows have view holders, clicks one and idles, so each
 * assertion sees the state after the panel has reacted.
 */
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
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import android.graphics.Paint
import assets.BlendModeNone
import assets.StickerConfig
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.OverlayItemEntity
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import features.Feature
import sdk.Edition
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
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
import assets.TextAttributes
import java.io.File
import java.time.Duration

/** The editor screen and the panels that UiStateMenu opens in it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelsTest {

  /**
   * Runs main-looper tasks due in the next 500 ms of Robolectric time, so panel changes posted by
   * clicks have happened before assertions.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun editor(settings: SettingsList = LicensedSettingsList()): EditorActivity {
    // Unless the caller sets a LoadSettings source, the editor starts without one, as the
    // close-button case below does.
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
    // A raw int as a measure spec means UNSPECIFIED with that size. The 2000-pixel layout gives
    // the rows room to be bound, otherwise findViewHolderForAdapterPosition returns null and the
    // !! throws.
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
    // The main tool list must hold these ten ids in this order. Row 1 is the filter tool.
    val tools = (activity.findViewById<RecyclerView>(R.id.toolList).adapter as DataSourceListAdapter).data.map { (it as ToolItem).id }
    assertEquals(listOf("transform", "filter", "adjustment", "focus", "sticker_selection", "text", "text_design", "overlay", "frame", "brush").map { "imgly_tool_$it" }, tools)
    tap(activity.window.decorView, R.id.toolList, 1)
    // Opening a tool adds exactly one child, the panel's view, to toolContainer. Closing it and
    // idling removes the child again.
    assertEquals(1, container.childCount)
    assertTrue(activity.stateHandler[UiStateMenu::class].currentPanel is FilterToolPanel)
    activity.stateHandler[UiStateMenu::class].closeCurrentTool()
    idle()
    assertEquals(0, container.childCount)

    activity.findViewById<View>(R.id.acceptButton).performClick()
    // Accepting finishes the activity only after the export completes. The loop alternates real
    // sleeps with looper idles until the activity is finishing, giving up after 20 seconds of wall
    // time. If it times out, the result-code assertion fails.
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
    // The second editor has no source, and its close button is expected to set RESULT_CANCELED at
    // once.
    closed.findViewById<View>(R.id.closeButton).performClick()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
  }

  @Test
  fun colourOptionsWriteTheSelectedLayersColour() {
    val activity = editor()
    val layers = activity.stateHandler[LayerListSettings::class]
    val sticker = ImageStickerLayerSettings().also { layers.addLayer(it) }
    val text = TextLayerSettings(TextAttributes()).also { layers.addLayer(it) }
    // Each case pairs a colour tool id with the layer it edits and a function reading the colour
    // back, so one loop checks all four pickers.
    val cases = listOf<Triple<String, Any, () -> Int>>(
      Triple("imgly_tool_sticker_ink_color", sticker, { sticker.colorizeColor }),
      Triple("imgly_tool_sticker_tint_color", sticker, { sticker.solidColor }),
      Triple("imgly_tool_text_foreground_color", text, { text.getAttributes()!!.foregroundColor }),
      Triple("imgly_tool_text_background_color", text, { text.getAttributes()!!.backgroundColor })
    )
    for ((id, layer, read) in cases) {
      // The layers are typed Any inside the Triple, so they are cast back to AbsLayerSettings for
      // selectLayer.
      layers.selectLayer(layer as ly.img.android.pesdk.backend.model.state.AbsLayerSettings)
      val panel = open(activity, id)
      tap(panel, R.id.colorList, 2)
      val picked = (panel.findViewById<RecyclerView>(R.id.colorList).adapter as DataSourceListAdapter).getItemAt(2) as ColorItem
      // The colour read from the layer must equal the colour of the ColorItem at position 2. The
      // tool id serves as the failure message.
      assertEquals(id, picked.colorSource.color, read())
      activity.stateHandler[UiStateMenu::class].closeCurrentTool()
    }
    // Without a selected layer only the text state takes the pick.
    layers.selectLayer(null)
    val foreground = text.getAttributes()!!.foregroundColor
    tap(open(activity, "imgly_tool_text_foreground_color"), R.id.colorList, 1)
    assertEquals(foreground, text.getAttributes()!!.foregroundColor)
    // 0xFFFFFFFF is the colour expected from row 1. It lands in UiStateText while the text layer
    // keeps its earlier foreground. The sticker ink colour below likewise stays as it was.
    assertEquals(0xFFFFFFFF.toInt(), activity.stateHandler[UiStateText::class].foregroundColor)
    val ink = sticker.colorizeColor
    tap(open(activity, "imgly_tool_sticker_ink_color"), R.id.colorList, 1)
    assertEquals(ink, sticker.colorizeColor)
  }

  @Test
  fun overlayStoresPickedOverlayWithItsBlendModeAndIntensity() {
    val activity = editor()
    val handler = activity.stateHandler
    val golden = BlendModeNone("golden", BlendMode.OVERLAY, 0.6f)
    handler[AssetConfig::class].addAssets(BlendModeNone.NONE, golden)
    // "golden" has a registered asset and "missing" has none. They join the list after its
    // existing entry, so they sit at positions 1 and 2, and row 0 is that existing entry, which
    // resolves to imgly_overlay_none.
    handler[UiConfigOverlay::class].overlayList.apply { add(OverlayItemEntity("golden")); add(OverlayItemEntity("missing")) }
    // The asset is set before the panel opens, so the panel must start with row 1 selected and the
    // slider fully shown.
    val overlay = handler[OverlaySettings::class].apply { setOverlayAsset(golden) }
    val view = open(activity, "imgly_tool_overlay")
    assertEquals(1, (view.findViewById<RecyclerView>(R.id.overlayList).adapter as DataSourceListAdapter).selectedPosition)
    val slider = view.findViewById<SeekSlider>(R.id.overlaySeekSlider)
    assertEquals(listOf(View.VISIBLE, 1f), listOf(slider.visibility, slider.alpha))
    val state = { listOf(overlay.overlayAsset.id, overlay.blendMode, overlay.getIntensity()) }
    tap(view, R.id.overlayList, 1)
    // Tapping the row already selected keeps intensity 0.6 but changes the blend mode from the
    // asset's OVERLAY to MULTIPLY.
    assertEquals(listOf("golden", BlendMode.MULTIPLY, 0.6f), state())
    assertEquals(0.6f, slider.value)
    tap(view, R.id.overlayList, 0)
    // Picking row 0 sets the none asset with intensity 1 and fades the slider to alpha 0. The
    // blend mode stays MULTIPLY.
    assertEquals(listOf("imgly_overlay_none", BlendMode.MULTIPLY, 1f), state())
    assertEquals(0f, slider.alpha)
    tap(view, R.id.overlayList, 1)
    // Selecting golden again from another row restores the asset's own blend mode OVERLAY and
    // intensity 0.6.
    assertEquals(listOf("golden", BlendMode.OVERLAY, 0.6f), state())
    (handler[UiStateMenu::class].currentPanel as OverlayToolPanel).onSeekChanged(slider, 0.3f)
    assertEquals(0.3f, overlay.getIntensity())
    tap(view, R.id.overlayList, 2)
    // A row whose asset is not registered shows this toast and leaves the current overlay
    // unchanged.
    assertEquals("Missing asset data for missing", ShadowToast.getTextOfLatestToast())
    assertEquals("golden", overlay.overlayAsset.id)
  }

  @Test
  fun stickerOptionsFollowTintModeAndEditTheSelectedSticker() {
    val activity = editor()
    val layers = activity.stateHandler[LayerListSettings::class]
    val config = StickerConfig("s", ImageSource.create(R.drawable.imgly_list_item_background), StickerConfig.TintOptions.ADJUSTMENT_OPTIONS)
    val sticker = ImageStickerLayerSettings(config).apply { contrast = 1.6f }
    layers.addLayer(sticker)
    layers.selectLayer(sticker)
    val view = open(activity, "imgly_tool_sticker_options")
    val panel = activity.stateHandler[UiStateMenu::class].currentPanel as StickerOptionToolPanel
    val options = (view.findViewById<RecyclerView>(R.id.optionList).adapter as DataSourceListAdapter).data.map { (it as AbstractOptionItem).id }
    // With ADJUSTMENT_OPTIONS tinting, the option row is expected to read [14, 12, 10, 11, 13].
    assertEquals(listOf(14, 12, 10, 11, 13), options)
    val quick = (view.findViewById<RecyclerView>(R.id.quickOptionList).adapter as DataSourceListAdapter).data.map { it as QuickOptionItem }
    // Calls the panel's click handler with the quick item of that id and idles, so no list layout
    // is needed.
    fun click(id: Int) = panel.onItemClick(quick.first { it.id == id }).also { idle() }

    click(3)
    assertTrue(sticker.isHorizontalMirrored)
    // After the mirror from id 3, the item with id 9 reports selected. Id 9 takes the mirror back
    // and id 8 applies it again.
    assertTrue(quick.first { it.id == 9 }.isSelected)
    click(9)
    assertFalse(sticker.isHorizontalMirrored)
    click(8)
    assertTrue(sticker.isHorizontalMirrored)

    // Contrast is shown halved and written back doubled; the drag makes one history step on release.
    panel.onItemClick(PanelItemOf(10))
    idle()
    val slider = view.findViewById<SeekSlider>(R.id.seekBar)
    // Worked numbers: the stored contrast of 1.6 appears as 0.8 on the slider. Sliding to 0.5
    // writes 1.0.
    assertEquals(0.8f, slider.value, 1e-4f)
    panel.onSeekChanged(slider, 0.25f)
    panel.onSeekChanged(slider, 0.5f)
    assertEquals(1f, sticker.contrast)
    panel.onSeekFinished(slider, 0.5f)
    idle()
    click(9)
    // A single step back with id 9 restores contrast 1.6 and keeps the mirror, so the whole drag
    // counted as one step.
    assertEquals(listOf(1.6f, true), listOf(sticker.contrast, sticker.isHorizontalMirrored))

    click(6)
    // Id 6 clears the selection and locks the sticker layer.
    assertNull(layers.getSelectedLayer())
    assertTrue(layers.isLocked(sticker))
  }

  /**
   * A bare item carrying only an id, for calling onItemClick with ids that are not looked up in a
   * list.
   */
  private class PanelItemOf(id: Int) : AbstractOptionItem(id)

  @Test
  fun textOptionsCycleAlignmentAndOpenToolsForTheSelectedTextLayer() {
    val activity = editor()
    val handler = activity.stateHandler
    val layers = handler[LayerListSettings::class]
    val text = TextLayerSettings(TextAttributes().apply { alignment = Paint.Align.CENTER })
    layers.addLayer(text)
    layers.selectLayer(text)
    open(activity, "imgly_tool_text_options")
    val menu = handler[UiStateMenu::class]
    val panel = menu.currentPanel as TextOptionToolPanel
    /**
     * Starting from CENTER, each click on id 5 moves the alignment to RIGHT, then LEFT, then back
     * to CENTER. The layer and UiStateText change together.
     */
    for (expected in listOf(Paint.Align.RIGHT, Paint.Align.LEFT, Paint.Align.CENTER)) {
      panel.onItemClick(PanelItemOf(5))
      assertEquals(listOf(expected, expected), listOf(text.getAttributes()!!.alignment, handler[UiStateText::class].alignment))
    }
    panel.onItemClick(PanelItemOf(6))
    assertTrue(text.isHorizontalMirrored)
    panel.onItemClick(PanelItemOf(4))
    /**
     * Id 4 switches the open tool to the text background colour picker.
     */
    assertEquals("imgly_tool_text_background_color", menu.currentToolId)
    menu.closeCurrentTool()
    idle()

    layers.selectLayer(null)
    idle()
    panel.onItemClick(PanelItemOf(6))
    panel.onItemClick(PanelItemOf(5))
    /**
     * With no layer selected, ids 6 and 5 leave the text layer as it was, still mirrored and
     * centred. Id 1 still opens the text tool.
     */
    assertEquals(listOf(true, Paint.Align.CENTER), listOf(text.isHorizontalMirrored, text.getAttributes()!!.alignment))
    panel.onItemClick(PanelItemOf(1))
    assertEquals("imgly_tool_text", menu.currentToolId)
  }

  @Test
  fun mainMenuOffersLicensedToolsAndOpensASingleTool() {
    val plain = StateHandler(null, SettingsList(Edition.PESDK))[UiConfigMainMenu::class]
    assertTrue(plain.toolList.isEmpty())
    // An unlicensed PESDK configuration offers no tools. Its quick-option ids still read [4, -1,
    // 1, -1, 1, 0, 1].
    assertEquals(listOf(4, -1, 1, -1, 1, 0, 1), plain.quickOptionsList.map { it.id })
    val filterOnly = object : SettingsList(Edition.PESDK) {
      // This settings list reports only the filter feature, so the filter tool is the sole
      // licensed tool. The editor is expected to start with that tool already open.
      override fun hasFeature(feature: Feature) = feature == Feature.FILTER
    }
    val activity = editor(filterOnly)
    assertEquals("imgly_tool_filter", activity.stateHandler[UiStateMenu::class].selectedTool)
    assertTrue(activity.stateHandler[UiStateMenu::class].currentPanel is FilterToolPanel)
  }

  @Test
  fun squareContainerMeasuresSquare() {
    val container = SquareContainer(editor())
    container.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
    // For exact specs of 300×200, the container reports 300×300, so the width decides the side.
    assertEquals(listOf(300, 300), listOf(container.measuredWidth, container.measuredHeight))
  }
}
