/*
 * Exports a generated 64 by 48 JPEG and PNG without editor UI and checks that each output keeps
 * the source's format, a matching file extension and the same size. export builds a StateHandler
 * on a bare activity, sets the source, probes it with loadSourceInfo and saves to
 * SaveLocation.TEMP. It then runs exportWithCallback on a worker thread while the main looper is
 * pumped until the callback reports the source and output uris.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import ly.SaveLocation
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sdk.Edition
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorSaveStateExportTest {

  private fun export(format: Bitmap.CompressFormat, name: String): Pair<BitmapFactory.Options, Uri?> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val handler = StateHandler(activity, SettingsList(Edition.PESDK))
    val source = File(activity.cacheDir, name)
    // The quality 90 matters only for JPEG; PNG compression ignores it.
    source.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
    handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(source)
    handler.getStateModel(LoadState::class.java).loadSourceInfo()
    handler.getStateModel(SaveSettings::class.java).saveLocation = SaveLocation.TEMP
    val saveState = handler.getStateModel(EditorSaveState::class.java)
    saveState.exportToFile(activity, {}, {})

    val results = ArrayList<Pair<Uri?, Uri?>>()
    // The callback can still be pending after the join, hence the polling loop below.
    thread { saveState.exportWithCallback(activity) { _, sourceUri, outputUri -> results.add(sourceUri to outputUri) } }.join()
    // Waits at most 20 s; if the callback never comes, results stays empty and the size check
    // fails rather than hanging.
    val end = System.currentTimeMillis() + 20000
    while (results.isEmpty() && System.currentTimeMillis() < end) {
      Thread.sleep(20)
      shadowOf(Looper.getMainLooper()).idle()
    }
    // One more idle, so that a second callback would be counted before checking for exactly one.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(1, results.size)
    val (sourceUri, outputUri) = results.single()
    assertEquals(Uri.fromFile(source), sourceUri)
    val output = File(outputUri!!.path!!)
    assertTrue(output.length() > 0)
    return BitmapFactory.Options().apply {
      // Only the header is read, which fills outMimeType, outWidth and outHeight without decoding
      // pixels.
      inJustDecodeBounds = true
      BitmapFactory.decodeFile(output.path, this)
    } to outputUri
  }

  @Test
  fun headlessExportWritesTheSourceFormatAtExportSize() {
    val (jpeg, jpegUri) = export(Bitmap.CompressFormat.JPEG, "source.jpg")
    assertEquals(listOf("image/jpeg", 64, 48), listOf(jpeg.outMimeType, jpeg.outWidth, jpeg.outHeight))
    assertTrue(jpegUri!!.path!!.endsWith(".jpg"))
    val (png, pngUri) = export(Bitmap.CompressFormat.PNG, "source.png")
    assertTrue(pngUri!!.path!!.endsWith(".png"))
    assertEquals(listOf("image/png", 64, 48), listOf(png.outMimeType, png.outWidth, png.outHeight))
  }
}
