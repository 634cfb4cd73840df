/*
 * Drives the focus, frame and brush panels through a real EditorActivity started on a 32×24 PNG.
 * Each test opens a tool through UiStateMenu, taps list rows or sends touches to sliders, and
 * reads the resulting settings models. It then calls closeTool(true) and checks that those models
 * have gone back to their earlier values. A final test checks that an unlicensed PESDK settings
 * list opens none of the three tools. The helpers share one pattern: every action is followed by
 * idling the main looper, so posted UI work has run before assertions read state.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import assets.FrameAsset
import brush.BrushParameters
import brush.PaintChunk
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.FocusMode
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.FrameListItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sdk.Edition
import java.io.File
import java.time.Duration

/** The focus, frame and brush panels of the main menu, in the running editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusFrameBrushPanelsTest {

  /**
   * idleFor moves Robolectric's clock 500 ms ahead and runs every main-looper task due within that
   * time, including delayed ones.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun editor(settings: SettingsList = LicensedSettingsList()): EditorActivity {
    val source = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
    source.outputStream().use { Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The LoadSettings source has to point at a real file before the activity starts, so the
    // editor has a photo to load.
    settings.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source)
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
  }

  private fun menu(activity: EditorActivity) = activity.stateHandler[UiStateMenu::class]

  private fun open(activity: EditorActivity, id: String): View {
    menu(activity).openTool(id)
    idle()
    // getCurrentPanel()!! throws if the tool did not open, as happens when its feature is not
    // licensed.
    return menu(activity).getCurrentPanel()!!.toolView
  }

  private fun list(panel: View, listId: Int) = panel.findViewById<RecyclerView>(listId).apply {
    // A raw int passed as a measure spec has mode UNSPECIFIED and size 2000. Together with the
    // 2000×200 layout, this gives the RecyclerView room to bind the rows used below. Rows without
    // a bound holder make findViewHolderForAdapterPosition return null, and the !! in tap throws.
    measure(2000, 200)
    layout(0, 0, 2000, 200)
  }

  /**
   * Every adapter item is cast to AbstractOptionItem, so a row of another type throws
   * ClassCastException.
   */
  private fun ids(panel: View, listId: Int) = (list(panel, listId).adapter as DataSourceListAdapter).data.map { (it as AbstractOptionItem).id }

  private fun tap(panel: View, listId: Int, position: Int) {
    list(panel, listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
  }

  /** Drags the slider's thumb to [fraction] of its width and lets go. */
  private fun slide(panel: View, sliderId: Int, fraction: Float) {
    val slider = panel.findViewById<SeekSlider>(sliderId)
    // A 1000-pixel wide slider makes x = 1000 × fraction. For example, 0.8 lands at x 800, with y
    // 24 at the middle of the 48-pixel height. Down and up share the same time and spot, with no
    // move event between them.
    slider.layout(0, 0, 1000, 48)
    val now = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1000 * fraction, 24f, 0))
    }
  }

  @Test
  fun focusRowSetsTheModeAndTheSliderItsIntensityUntilCancel() {
    val activity = editor()
    val focus = activity.stateHandler[FocusSettings::class]
    val panel = open(activity, "imgly_tool_focus")
    assertTrue(menu(activity).currentPanel is FocusToolPanel)
    assertEquals(listOf(0, 1, 2, 3, 4), ids(panel, R.id.optionList))
    // Position 2 of the option row [0, 1, 2, 3, 4] is expected to select FocusMode.MIRRORED.
    tap(panel, R.id.optionList, 2)
    slide(panel, R.id.focusSeekSlider, 0.8f)
    assertEquals(FocusMode.MIRRORED, focus.focusMode)
    assertEquals(0.8f, focus.intensity, 0.005f)
    menu(activity).closeTool(true)
    // After closeTool(true), mode and intensity read NO_FOCUS and 0.5 again, even though the tap
    // and slide had changed both.
    assertEquals(listOf(FocusMode.NO_FOCUS, 0.5f), listOf(focus.focusMode, focus.intensity))
  }

  @Test
  fun frameRowSetsItsAssetUntilCancel() {
    val activity = editor()
    val handler = activity.stateHandler
    // Two frame assets with scales 0.2 and 0.3 are registered, and the frame list is replaced with
    // rows for them. Row 1 is therefore "gold", and tapping it should copy its scale 0.3 into
    // FrameSettings.
    handler[AssetConfig::class].addAssets(FrameAsset("wood", null, 0.2f, 1), FrameAsset("gold", null, 0.3f, 2))
    handler[UiConfigFrame::class].setFrameList(listOf(FrameListItem("wood"), FrameListItem("gold")))
    val frame = handler[FrameSettings::class]
    val panel = open(activity, "imgly_tool_frame")
    assertEquals(listOf(listOf(5, 3, 4), listOf(1, 0, 1)), listOf(ids(panel, R.id.optionList), ids(panel, R.id.quickOptionList)))
    tap(panel, R.id.frameList, 1)
    assertEquals(listOf("gold", 0.3f), listOf(frame.frameConfig.id, frame.frameScale))
    menu(activity).closeTool(true)
    // Closing with true leaves FrameAsset.NONE and a scale of 0.
    assertEquals(listOf(FrameAsset.NONE.id, 0f), listOf(frame.frameConfig.id, frame.frameScale))
  }

  @Test
  fun brushPicksColourSizeAndHardnessAndUndoesAndRedoesThePainting() {
    val activity = editor()
    val brush = activity.stateHandler[BrushSettings::class]
    val panel = open(activity, "imgly_tool_brush")
    // No colour set yet: the brush takes the palette's first colour.
    assertEquals(0xFFFFFFFF.toInt(), brush.getBrushColor())
    tap(panel, R.id.colorList, 4)
    slide(panel, R.id.brushSizeSlider, 0.5f)
    slide(panel, R.id.brushHardnessSlider, 1f)
    // Palette position 4 is expected to give 0xFF66CCFF. Half the size slider gives 0.0625, and
    // the full hardness slider gives 1.
    assertEquals(listOf(0xFF66CCFF.toInt(), 0.0625f, 1f), listOf(brush.getBrushColor(), brush.brushSize, brush.brushHardness))

    // A finished stroke is one step of the panel's history.
    val chunks = brush.painting.paintChunks
    // The chunk is added straight to the painting's list and then recorded with saveLocalState.
    // The test keeps the single reference chunks, so the checks below pass only if the history
    // changes that list in place.
    chunks.add(PaintChunk(BrushParameters(0.05f, 0.5f, 0), floatArrayOf(0f, 0f, 1f, 1f)))
    menu(activity).currentPanel!!.saveLocalState()
    val quick = ids(panel, R.id.quickOptionList)
    // Quick options are found by id rather than position. Id 3 takes the painting back to empty,
    // and id 2 brings the chunk back.
    tap(panel, R.id.quickOptionList, quick.indexOf(3))
    assertEquals(0, chunks.size)
    tap(panel, R.id.quickOptionList, quick.indexOf(2))
    assertEquals(1, chunks.size)
    menu(activity).closeTool(true)
    // Closing with true also drops the recorded stroke.
    assertEquals(0, chunks.size)
  }

  @Test
  fun withoutLicenceNoneOfTheThreeOpens() {
    // A plain SettingsList carries no licence features, so openTool is expected to leave
    // currentPanel null for each of the three ids. The id is the failure message.
    val activity = editor(SettingsList(Edition.PESDK))
    for (id in listOf("imgly_tool_focus", "imgly_tool_frame", "imgly_tool_brush")) {
      menu(activity).openTool(id)
      assertNull(id, menu(activity).currentPanel)
    }
  }
}
