/*
 * Operates the editor by taps alone, the way a user would. A small PNG is written as the source,
 * and every row tap first lays its list out so the row exists. The tests check that Accept keeps a
 * tool's change and that Close and back undo it. Back with no tool open leaves the editor. An
 * accepted transform must survive a later brush action, and each confirmed text entry must add a
 * layer.
 */
package ly.img.android.pesdk.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import filters.DuoToneFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The editor screen used by its taps alone: main-menu rows, a tool's rows, Accept, Close and back. */
@RunWith(RobolectricTestRunner::class)
class EditorScreenTest {

  private lateinit var activity: EditorActivity
  /**
   * Read through the activity on every access, so it is only valid after editor() has assigned the
   * activity.
   */
  private val menu get() = activity.stateHandler[UiStateMenu::class]

  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun editor() {
    val source = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
    // A 40 × 30 PNG in the cache directory serves as the photo every test edits.
    source.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val settings = LicensedSettingsList().apply { getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source) }
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
    idle()
  }

  private fun tap(root: View, listId: Int, position: Int) {
    val list = root.findViewById<RecyclerView>(listId)
    list.measure(4000, 200)
    list.layout(0, 0, 4000, 200)
    // The list is laid out first so the row at this position has a view holder. The !! fails the
    // test if the position was not bound.
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
  }

  /** Taps the main-menu row of this tool and returns the panel it opens. */
  private fun row(tool: String): View {
    val rows = (activity.findViewById<RecyclerView>(R.id.toolList).adapter as DataSourceListAdapter).data
    // If no ToolItem has this id, indexOfFirst gives -1, no holder is found, and the tap fails.
    tap(activity.window.decorView, R.id.toolList, rows.indexOfFirst { (it as ToolItem).id == tool })
    return menu.currentPanel.toolView
  }

  private fun press(buttonId: Int) {
    activity.findViewById<View>(buttonId).performClick()
    idle()
  }

  /**
   * Shared check that no tool is current, the tool container is empty and the editor is still
   * running.
   */
  private fun assertMainMenu() {
    assertNull(menu.currentTool)
    assertEquals(0, activity.findViewById<ViewGroup>(R.id.toolContainer).childCount)
    assertFalse(activity.isFinishing)
  }

  @Test
  fun acceptClosesTheToolKeepingItsChange() {
    editor()
    activity.stateHandler[AssetConfig::class].addAssets(DuoToneFilter("imgly_filter_duo", 0xFF000080.toInt(), 0xFFFFFF80.toInt()))
    // The filter is registered both as an asset and as a filter-list item, so the filter panel can
    // offer it. The tap at position 0 is expected to select it.
    activity.stateHandler[UiConfigFilter::class].filterList.add(AssetItem("imgly_filter_duo", "Duo", null))
    tap(row("imgly_tool_filter"), R.id.filterList, 0)
    press(R.id.acceptButton)
    assertMainMenu()
    assertEquals("imgly_filter_duo", activity.stateHandler[FilterSettings::class].getFilter()!!.id)
  }

  @Test
  fun closeAndBackCancelTheTool() {
    editor()
    val adjustments = activity.stateHandler[ColorAdjustmentSettings::class]
    // Both cancel routes run the same cycle: open Adjustments, change brightness, cancel, and
    // confirm it went back to 0.
    for (cancel in listOf({ press(R.id.closeButton) }, { activity.onBackPressed(); idle() })) {
      val panel = row("imgly_tool_adjustment")
      tap(panel, R.id.adjustmentList, 10)
      val slider = panel.findViewById<SeekSlider>(R.id.adjustmentSeekSlider).apply { layout(0, 0, 1000, 48) }
      val time = SystemClock.uptimeMillis()
      // A press and release at the same moment at x 900 on the 1000 px slider must set brightness
      // to 0.8, within 0.01.
      for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 900f, 24f, 0))
      assertEquals(0.8f, adjustments.brightness, 0.01f)
      cancel()
      assertMainMenu()
      assertEquals(0f, adjustments.brightness)
    }
    // With no tool open, back leaves the editor.
    activity.onBackPressed()
    // Back from the main menu must finish the editor with RESULT_CANCELED.
    assertEquals(listOf(true, android.app.Activity.RESULT_CANCELED), listOf(activity.isFinishing, shadowOf(activity).resultCode))
  }

  @Test
  fun brushUndoKeepsTheAcceptedTransform() {
    editor()
    val transform = activity.stateHandler[TransformSettings::class]
    // The aspect row at position 1 is chosen and accepted first. Tapping quick option 5 in the
    // brush panel must then leave the ratio at 1.0.
    tap(row("imgly_tool_transform"), R.id.aspectList, 1)
    press(R.id.acceptButton)
    tap(row("imgly_tool_brush"), R.id.quickOptionList, 5)
    assertEquals(1.0, transform.getAspectRatio(), 1e-6)
  }

  @Test
  fun eachTextRowTapAddsAText() {
    editor()
    for (text in listOf("One", "Two")) {
      // Each round reopens the text tool, types a word and confirms it with the IME done action.
      // Two rounds must leave two layers.
      row("imgly_tool_text").findViewById<EditText>(R.id.textInput).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
      idle()
    }
    assertEquals(2, activity.stateHandler[LayerListSettings::class].layerSettingsList.size)
  }
}
