/*
 * Checks the transform, filter and adjustment panels in an EditorActivity started on a 40×30 PNG.
 * Each test opens a panel, acts through list taps or slider touches, checks the settings model,
 * then cancels with closeTool(true) and checks that the model is back at its state from before the
 * panel opened. Two more tests cover an unlicensed PESDK list, where none of the three tools
 * opens, and forceCrop, which opens the transform tool at start. Every helper ends by idling the
 * main looper, so posted panel work has run before the next read.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import filter.FilterModel
import filters.DuoToneFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.sdk.config.Configuration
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

/** The transform, filter and adjustment panels in the running editor, started with a photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolPanelsTest {

  /**
   * Runs main-looper tasks due in the next 500 ms of Robolectric time.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun photoSettings(settings: SettingsList = LicensedSettingsList()): SettingsList {
    val source = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
    source.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The source must be in LoadSettings before the activity is built from these settings. The
    // caller's list is changed and returned.
    return settings.apply { getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source) }
  }

  private fun editor(settings: SettingsList = photoSettings()): EditorActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    // The extra idle lets work posted during activity setup finish before a test opens a tool.
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get().also { idle() }
  }

  private fun open(activity: EditorActivity, id: String): View {
    activity.stateHandler[UiStateMenu::class].openTool(id)
    idle()
    return activity.stateHandler[UiStateMenu::class].getCurrentPanel()!!.toolView
  }

  private fun cancel(activity: EditorActivity) {
    // true makes the close revert the panel's changes, as each test's final assertion checks.
    activity.stateHandler[UiStateMenu::class].closeTool(true)
    idle()
  }

  private fun tap(panel: View, listId: Int, position: Int) {
    val list = panel.findViewById<RecyclerView>(listId)
    list.measure(4000, 200)
    // The 4000-pixel width leaves room for far rows, such as position 12 in the adjustment list,
    // to get view holders. An unbound row makes the !! below throw.
    list.layout(0, 0, 4000, 200)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
  }

  /** Drags the slider's thumb to that fraction of its width. */
  private fun slide(panel: View, sliderId: Int, fraction: Float): SeekSlider {
    val slider = panel.findViewById<SeekSlider>(sliderId)
    slider.layout(0, 0, 1000, 48)
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
      // The slider is laid out 1000 wide, so x = 1000 × fraction. For example, 0.4 lands at x 400.
      // Down and up share the same time and spot.
      slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1000 * fraction, 24f, 0))
    }
    return slider
  }

  @Test
  fun transformAppliesTappedAspectRotatesAndFlipsAndCancelPutsThemBack() {
    val activity = editor()
    val transform = activity.stateHandler[TransformSettings::class]
    val view = open(activity, "imgly_tool_transform")
    val rows = (view.findViewById<RecyclerView>(R.id.aspectList).adapter as DataSourceListAdapter).data.map { (it as AssetItem).id }
    assertEquals(listOf("free", "1_1", "16_9", "9_16", "4_3", "3_4", "3_2", "2_3").map { "imgly_crop_$it" }, rows)
    tap(view, R.id.aspectList, 2)
    // Row 2 is imgly_crop_16_9, so the aspect becomes fixed at 16/9, compared as a double.
    assertEquals(listOf(true, (16f / 9).toDouble()), listOf(transform.isFixedAspect(), transform.getAspectRatio()))
    // A quarter turn swaps the frame.
    tap(view, R.id.transformActionList, 0)
    tap(view, R.id.transformActionList, 1)
    // After the two action taps, the ratio reads 9/16, rotation 270 and horizontally flipped.
    assertEquals(listOf(9 / 16.0, 270, true), listOf(transform.getAspectRatio(), transform.getOrientationRotation(), transform.isHorizontalFlipped))
    cancel(activity)
    // Cancel returns to a free aspect, rotation 0 and no flip.
    assertEquals(listOf(false, 0, false), listOf(transform.isFixedAspect(), transform.getOrientationRotation(), transform.isHorizontalFlipped))
  }

  @Test
  fun filterSetsTappedFilterAndSliderIntensityAndCancelPutsThemBack() {
    val activity = editor()
    val handler = activity.stateHandler
    handler[AssetConfig::class].addAssets(DuoToneFilter("imgly_filter_duo", 0xFF000080.toInt(), 0xFFFFFF80.toInt()))
    // The duo-tone filter is registered as an asset and given a list row with the label "Duo". The
    // tap below expects that row at position 0.
    handler[UiConfigFilter::class].filterList.add(AssetItem("imgly_filter_duo", "Duo", null))
    val filter = handler[FilterSettings::class]
    val view = open(activity, "imgly_tool_filter")
    val slider = view.findViewById<SeekSlider>(R.id.filterSeekSlider)
    // The intensity slider stays hidden until a filter is picked.
    assertEquals(View.INVISIBLE, slider.visibility)
    tap(view, R.id.filterList, 0)
    val row = view.findViewById<RecyclerView>(R.id.filterList).findViewHolderForAdapterPosition(0)!!.itemView
    assertEquals("Duo", row.findViewById<TextView>(R.id.label).text)
    assertTrue(row.findViewById<View>(R.id.filterPreview) is FilterPreviewView)
    assertEquals(listOf("imgly_filter_duo", View.VISIBLE), listOf(filter.getFilter()!!.id, slider.visibility))
    slide(view, R.id.filterSeekSlider, 0.4f)
    assertEquals(0.4f, filter.getIntensity(), 1e-3f)
    cancel(activity)
    // Cancelling leaves FilterModel.NONE at intensity 1.
    assertEquals(listOf(FilterModel.NONE, 1f), listOf(filter.getFilterOrNone(), filter.getIntensity()))
  }

  @Test
  fun adjustmentSliderWritesTheSelectedValueResetAndCancelPutThemBack() {
    val activity = editor()
    // brightness is set to 0.2 before the panel opens, so the values from before the panel are not
    // all defaults.
    val adjustments = activity.stateHandler[ColorAdjustmentSettings::class].apply { brightness = 0.2f }
    val view = open(activity, "imgly_tool_adjustment")
    assertEquals(13, view.findViewById<RecyclerView>(R.id.adjustmentList).adapter!!.itemCount)
    tap(view, R.id.adjustmentList, 6)
    val slider = slide(view, R.id.adjustmentSeekSlider, 0.6f)
    // After row 6 is tapped, the slider spans -1 to 2 and is visible.
    assertEquals(listOf(-1f, 2f, View.VISIBLE), listOf(slider.min, slider.max, slider.visibility))
    tap(view, R.id.adjustmentList, 0)
    slide(view, R.id.adjustmentSeekSlider, 1f)
    // A full slide on row 0 sets contrast to 0.8. Gamma keeps 2 from the row 6 slide and
    // brightness keeps 0.2.
    assertEquals(0.8f, adjustments.contrast, 1e-4f)
    assertEquals(listOf(2f, 0.2f), listOf(adjustments.gamma, adjustments.brightness))
    tap(view, R.id.adjustmentList, 12)
    // Row 12 sets contrast 0, gamma 1 and brightness 0, and hides the slider.
    assertEquals(listOf(0f, 1f, 0f, View.INVISIBLE), listOf(adjustments.contrast, adjustments.gamma, adjustments.brightness, slider.visibility))
    cancel(activity)
    // Cancel brings brightness back to 0.2 rather than the reset's 0, so it restores the state
    // from before the panel opened.
    assertEquals(listOf(0f, 1f, 0.2f), listOf(adjustments.contrast, adjustments.gamma, adjustments.brightness))
  }

  @Test
  fun withoutLicenceNoPhotoToolOpens() {
    val activity = editor(photoSettings(SettingsList(Edition.PESDK)))
    val menu = activity.stateHandler[UiStateMenu::class]
    for (id in listOf("imgly_tool_transform", "imgly_tool_filter", "imgly_tool_adjustment")) {
      menu.openTool(id)
      assertNull(id, menu.currentPanel)
    }
    // No panel view was added to the tool container either.
    assertEquals(0, activity.findViewById<ViewGroup>(R.id.toolContainer).childCount)
  }

  @Test
  fun forcedCropOpensTransformAtStart() {
    val settings = photoSettings()
    // forceCrop is applied to the settings before the activity is built, so the editor is expected
    // to start with the transform tool open.
    Configuration().apply { forceCrop = true }.applyOn(settings)
    val menu = editor(settings).stateHandler[UiStateMenu::class]
    assertEquals("imgly_tool_transform", menu.currentToolId)
    assertTrue(menu.currentPanel is TransformToolPanel)
  }
}
