/*
 * Renders the editor's list rows and the camera screen with native graphics and reads real pixels
 * from them. Each list is laid out 4000 px wide so that every adapter position has a bound row.
 * Rows are drawn into bitmaps to compare colours at chosen points. Each UI step is followed by
 * half a second of main-looper time. The checks cover the main menu's labels and icons, selection
 * painting, colour swatches, option labels, the overlay list and the contrast of the camera
 * controls.
 */
package ly.img.android.pesdk.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import assets.BlendModeNone
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import sdk.Edition
import java.time.Duration

/** What the rows of the editor's lists and the camera screen show, drawn as the user sees them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ListRowsTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Half a second of looper time is given after each tap or tool change, so posted work and short
   * delays complete.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  private fun editor(): EditorActivity {
    val intent = Intent(app, EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, LicensedSettingsList())
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
  }

  private fun open(activity: EditorActivity, id: String): View {
    // Opens the tool through UiStateMenu rather than by tapping. The !! fails the test if no panel
    // became current.
    activity.stateHandler[UiStateMenu::class].openTool(id)
    idle()
    return activity.stateHandler[UiStateMenu::class].currentPanel!!.toolView
  }

  /** The list laid out wide enough for all its rows; its rows in order. */
  private fun rows(list: RecyclerView): List<View> {
    // At 4000 × 64 px every row fits on screen. findViewHolderForAdapterPosition returns null for
    // positions that were not laid out, and the !! would then throw.
    list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 4000, 64)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
  }

  /** The colour the view paints at (x, y) of its own area. */
  private fun pixel(view: View, x: Int, y: Int): Int {
    // The bitmap takes the view's laid-out size. A view with zero width or height would make
    // createBitmap throw, so only laid-out views may be sampled.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap.getPixel(x, y)
  }

  private fun centre(view: View) = pixel(view, view.width / 2, view.height / 2)

  private fun image(row: View) = row.findViewById<View>(R.id.image)

  private fun label(row: View) = row.findViewById<TextView>(R.id.label)

  @Test
  fun mainMenuRowsShowTheirToolsTitleAndOwnIcon() {
    val activity = editor()
    val list = activity.findViewById<RecyclerView>(R.id.toolList)
    val tools = (list.adapter as DataSourceListAdapter).data.map { it as ToolItem }
    val rows = rows(list)
    // The ten rows' labels must match their ToolItem name resources in data order. Ten distinct
    // centre colours mean no two icons paint the same colour at their centre.
    assertEquals(10, rows.size)
    assertEquals(tools.map { app.getString(it.name) }, rows.map { label(it).text.toString() })
    assertTrue(rows.all { label(it).visibility == View.VISIBLE && image(it).visibility == View.VISIBLE })
    assertEquals(10, rows.map { centre(image(it)) }.distinct().size)

    // The tapped tool is shown selected: its row is painted otherwise than its neighbour.
    val corner = { row: View -> pixel(row, 1, 1) }
    val before = corner(rows[1])
    assertEquals(before, corner(rows[2]))
    rows[1].performClick()
    idle()
    // The list is laid out again because the tap can rebind its rows; the old row view may be
    // stale.
    assertNotEquals(before, corner(rows(list)[1]))
  }

  @Test
  fun colourPanelRowsShowTheirColours() {
    val activity = editor()
    val list = open(activity, "imgly_tool_text_foreground_color").findViewById<RecyclerView>(R.id.colorList)
    val items = (list.adapter as DataSourceListAdapter).data.map { it as ColorItem }
    val rows = rows(list)
    assertTrue(items[0] is ColorHeaderItem)
    // The first item is a header row: its image is hidden and its label carries the header's name.
    assertEquals(View.GONE, image(rows[0]).visibility)
    assertEquals(items[0].getName(app).toString(), label(rows[0]).text.toString())
    for (i in 1 until items.size) {
      // Each swatch row must paint exactly its item's colour at the image centre and hide its
      // label.
      assertEquals(items[i].colorSource.color, centre(image(rows[i])))
      assertEquals(View.GONE, label(rows[i]).visibility)
    }
  }

  @Test
  fun textOptionRowsShowTheWordOfTheirAction() {
    val view = open(editor(), "imgly_tool_text_options")
    // Maps each row to its label text, or to null where the label is not visible. The expected
    // lists fix both the words and their positions.
    val words = { list: Int -> rows(view.findViewById(list)).map { row -> label(row).takeIf { it.visibility == View.VISIBLE }?.text?.toString() } }
    assertEquals(listOf("Font", null, null, "Alignment"), words(R.id.optionList))
    assertEquals(listOf("Add", "Delete", null, null, null, null, null), words(R.id.quickOptionList))
  }

  @Test
  fun noneOverlayOfADefaultEditorClearsTheOverlay() {
    val activity = editor()
    val overlay = activity.stateHandler[OverlaySettings::class]
    // An overlay is selected first, so the single row of the default overlay list has something to
    // clear.
    overlay.setOverlayAsset(BlendModeNone("golden", BlendMode.OVERLAY, 0.6f))
    val rows = rows(open(activity, "imgly_tool_overlay").findViewById(R.id.overlayList))
    assertEquals(1, rows.size)
    rows[0].performClick()
    idle()
    assertEquals(BlendModeNone.NONE.id, overlay.overlayAsset.id)
    // The tap must reset the overlay to NONE without raising any toast.
    assertNull(ShadowToast.getLatestToast())
  }

  @Test
  fun cameraControlsSitOnADarkPreview() {
    // The camera screen is launched with plain PESDK settings and its whole window is laid out at
    // 360 × 640.
    val intent = Intent(app, CameraPreviewActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, SettingsList(Edition.PESDK))
    val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
    idle()
    val root = activity.window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 360, 640)
    val flash = activity.findViewById<TextView>(cameraui.R.id.flashLabel)
    val behind = centre(root)
    assertTrue(Color.luminance(behind) < 0.1f)
    // The preview's centre must be nearly black (luminance below 0.1), and the flash label's text
    // must be brighter than it by more than 0.7.
    assertTrue(Color.luminance(flash.currentTextColor) - Color.luminance(behind) > 0.7f)
  }
}
