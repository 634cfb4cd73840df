/*
 * Runs the camera screen end to end: taking a picture, picking from the gallery, the controls and
 * back. Each launch gets its own settings with an openEditor flag and an extra filter asset whose
 * id is "duo". Without the editor, a picture or a valid gallery image comes back as an EXPORT_DONE
 * result whose source and result URIs are the same file. With the editor, the camera starts the
 * editor for a result and passes the editor's reply on unchanged. Background work is waited for by
 * polling the main looper against the wall clock.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import camera.CameraFacing
import camera.FlashMode
import cameraui.R
import filters.DuoToneFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.AssetItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import result.EditorResult
import sdk.Edition
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraPreviewActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun launch(openEditor: Boolean): CameraPreviewActivity {
    val settings = SettingsList(Edition.PESDK)
    // This flag decides whether a taken picture is returned directly or sent to the editor first.
    settings.getSettingsModel(CameraSettings::class.java).openEditor = openEditor
    // Registers the filter under id "duo" so the control test can select it by that id.
    settings.getSettingsModel(AssetConfig::class.java).addAssets(DuoToneFilter("duo", 0, -1))
    val intent = Intent(app, CameraPreviewActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
  }

  private fun idleUntil(done: () -> Boolean) {
    // Makes up to 300 rounds of draining the main looper and sleeping 10 ms, about 3 s of wall
    // time for background threads. It stops early once the condition holds. It returns silently on
    // timeout and leaves the following asserts to fail.
    repeat(300) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      Thread.sleep(10)
    }
  }

  private fun assertExported(activity: CameraPreviewActivity, picture: Uri) {
    idleUntil { activity.isFinishing }
    val result = shadowOf(activity).resultIntent
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertEquals(EditorResult.Status.EXPORT_DONE.name, result.getStringExtra(EditorResult.STATUS))
    assertEquals(Edition.PESDK.name, result.getStringExtra(EditorResult.PRODUCT))
    // With no editing, the source and result URIs are both the input file.
    assertEquals(picture, result.getParcelableExtra(EditorResult.SOURCE_URI))
    assertEquals(picture, result.getParcelableExtra(EditorResult.RESULT_URI))
  }

  private fun takePicture(activity: CameraPreviewActivity): Uri {
    activity.findViewById<View>(R.id.shutterButton).performClick()
    val state = activity.stateHandler[CameraState::class]
    // The wait lasts until the output URI exists and its file is non-empty, so a half-written file
    // does not count. path!! assumes a file URI.
    idleUntil { state.getOutputUri()?.let { File(it.path!!).length() > 0 } == true }
    return state.getOutputUri()!!
  }

  @Test
  fun takePictureWithoutEditorReturnsThePicture() {
    val activity = launch(openEditor = false)
    val picture = takePicture(activity)
    assertExported(activity, picture)
    val jpeg = android.graphics.BitmapFactory.decodeFile(picture.path)
    // The saved JPEG decodes at 640 px wide.
    assertEquals(640, jpeg.width)
  }

  @Test
  fun takePictureWithEditorPassesTheEditorResultOn() {
    val activity = launch(openEditor = true)
    val picture = takePicture(activity)
    idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val started = shadowOf(activity).nextStartedActivityForResult
    // The editor is started for a result with request code 2, and the settings it receives load
    // the picture just taken.
    assertEquals(2, started.requestCode)
    val dump = started.intent.getParcelableExtra<SettingsList>(ImgLyActivity.SETTINGS_LIST)!!
    assertEquals(picture, dump.getSettingsModel(LoadSettings::class.java).source)

    val edited = Intent().putExtra(EditorResult.RESULT_URI, Uri.parse("file:///edited.jpg"))
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, edited)
    assertTrue(activity.isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    // The editor's reply intent becomes the camera's own result unchanged, and the activity
    // finishes at once.
    assertEquals(edited, shadowOf(activity).resultIntent)
  }

  @Test
  fun galleryPickGoesTheSameWayAndRefusesOtherFiles() {
    val activity = launch(openEditor = false)
    val gallery = activity.findViewById<View>(R.id.galleryButton)
    val text = File(app.cacheDir, "note.txt").apply { writeText("no image") }
    gallery.performClick()
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(text)))
    // A text file picked from the gallery is refused with the check-input-image toast, and the
    // activity stays open.
    assertEquals(app.getString(sdk.R.string.pesdk_dataConverter_checkInputImage_message), ShadowToast.getTextOfLatestToast())
    gallery.performClick()
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_CANCELED, Intent())
    // A cancelled pick must not finish the activity.
    assertFalse(activity.isFinishing)

    val image = File(app.cacheDir, "pick.jpg")
    // An 8 × 6 JPEG is written so that the gallery has a real image to return.
    image.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    gallery.performClick()
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    assertExported(activity, Uri.fromFile(image))
  }

  @Test
  fun controlsReachTheCameraAndTheFilter() {
    val activity = launch(openEditor = false)
    val state = activity.stateHandler[CameraState::class]
    val flash = activity.findViewById<View>(R.id.flashButton)
    // Each click moves the flash to the next mode, so three clicks visit OFF, ON and AUTO in that
    // order, and the label then reads "Auto".
    for (mode in listOf(FlashMode.OFF, FlashMode.ON, FlashMode.AUTO)) {
      flash.performClick()
      shadowOf(Looper.getMainLooper()).idle()
      assertEquals(mode, state.getFlashMode())
    }
    assertEquals("Auto", activity.findViewById<TextView>(R.id.flashLabel).text)
    activity.findViewById<View>(R.id.switchCameraButton).performClick()
    // Switching cameras takes effect without idling the looper.
    assertEquals(CameraFacing.FRONT, state.getFacing())
    activity.findViewById<ToggleButton>(R.id.hdrToggle).isChecked = true
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(state.isHdr())

    val slider = activity.findViewById<View>(R.id.seekSlider)
    activity.onItemClick(AssetItem("duo"))
    // Item clicks and slider changes are called directly on the activity. The filter must become
    // "duo" at intensity 0.4.
    activity.onSeekChanged(slider as ly.img.android.pesdk.ui.widgets.SeekSlider, 0.4f)
    val filter = activity.stateHandler[FilterSettings::class]
    assertEquals("duo", filter.getFilterOrNone().id)
    assertEquals(0.4f, filter.getIntensity())
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    // After 500 ms the slider is still fully opaque. After a further 4000 ms it must be invisible.
    assertEquals(1f, slider.alpha)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
    assertEquals(View.INVISIBLE, slider.visibility)
  }

  @Test
  fun backPressCancels() {
    val activity = launch(openEditor = false)
    activity.onBackPressed()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
  }
}
