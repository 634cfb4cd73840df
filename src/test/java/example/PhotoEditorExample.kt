/*
 * Drives the camera and editor activities end to end under Robolectric with native graphics. The
 * shutter click makes the camera start the editor for a result, and the accept click makes the
 * editor finish. The editor's result is then passed back to the camera, which must finish with
 * RESULT_OK and the exported file's uri.
 */
package example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import result.EditorResult
import sdk.Edition
import java.io.File

/** The README's example: take a photo with the camera screen, export it from the editor, print the result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorExample {

  /**
   * Runs queued main-looper work and sleeps 10 ms between checks; there is no timeout, so a
   * condition that never holds hangs the run.
   */
  private fun waitFor(done: () -> Boolean) {
    while (!done()) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  @Test
  fun takeEditExport() {
    val settings = SettingsList(Edition.PESDK)
    val intent = Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    val camera = Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
    camera.findViewById<View>(cameraui.R.id.shutterButton).performClick()

    // The start request is not there right after the click, so the loop waits for it before taking
    // it.
    waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
    val started = shadowOf(camera).nextStartedActivityForResult
    val editor = Robolectric.buildActivity(EditorActivity::class.java, started.intent).setup().get()
    waitFor { editor.stateHandler[LoadState::class].isSourceKnown } // the photo is shown
    editor.findViewById<View>(ly.img.android.pesdk.ui.R.id.acceptButton).performClick()
    waitFor { editor.isFinishing }
    // Robolectric does not deliver results between activities by itself, so the editor's result
    // code and intent are handed to the camera here.
    shadowOf(camera).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

    check(camera.isFinishing && shadowOf(camera).resultCode == Activity.RESULT_OK)
    @Suppress("DEPRECATION")
    val uri = shadowOf(camera).resultIntent.getParcelableExtra<Uri>(EditorResult.RESULT_URI)!!
    println("Exported $uri (${File(uri.path!!).length()} bytes)")
  }
}
