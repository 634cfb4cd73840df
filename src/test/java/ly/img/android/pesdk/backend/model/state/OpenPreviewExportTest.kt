/*
 * Runs EditorActivity and a headless export under Robolectric with native graphics. The editor
 * helper builds the activity from an intent carrying a LicensedSettingsList whose LoadSettings
 * already point at the source. Tests poll with waitFor, which pumps the main looper until a
 * condition holds or ten seconds pass. FrameProbe is a layer added to the layer list that records
 * the size of each frame it is drawn into, which shows whether and how the preview renders.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import geometry.ImageSize
import jx.RenderContext
import ly.SaveLocation
import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import result.EditorResult
import ry.RenderRequest
import sdk.Edition
import java.io.File
import kotlin.concurrent.thread

/** Opening a source in the editor, its on-screen preview, and exporting it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpenPreviewExportTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun png(width: Int, height: Int) = File.createTempFile("source", ".png", app.cacheDir).apply {
    outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
  }

  private fun broken() = File.createTempFile("broken", ".png", app.cacheDir).apply { writeText("no image") }

  private fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  /**
   * LicensedSettingsList, so no tool is held back by a feature check.
   */
  private fun editor(source: File): ActivityController<EditorActivity> {
    val settings = LicensedSettingsList().apply { getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source) }
    val intent = Intent(app, EditorActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    return Robolectric.buildActivity(EditorActivity::class.java, intent).setup()
  }

  /** A layer that keeps the size of each frame it is drawn into. */
  class FrameProbe : AbsLayerSettings() {
    /**
     * A thread-safe list, since draws may add frames while the test reads them.
     */
    val frames = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, Int>>()

    override fun createLayer(): Layer = object : GlDirectLayer() {
      override fun isRelativeToCrop() = false

      override fun glDrawLayer(request: RenderRequest) {
        // Records the size of the render context current during the draw.
        RenderContext.current()!!.let { frames += it.width to it.height }
      }
    }
  }

  private fun probe(handler: StateHandler) = FrameProbe().also { handler[LayerListSettings::class].addLayer(it) }

  @Test
  fun aQuarterTurnExportsTheTurnedSize() {
    val activity = editor(png(150, 250)).get()
    waitFor { activity.stateHandler.contains("LoadState.SOURCE_PRELOADED") }
    // A 90° orientation on a 150 by 250 source should swap the exported size to 250 by 150.
    activity.stateHandler[TransformSettings::class].setOrientation(90)
    activity.findViewById<View>(R.id.acceptButton).performClick()
    waitFor { activity.isFinishing }
    @Suppress("DEPRECATION")
    val uri = shadowOf(activity).resultIntent.getParcelableExtra<Uri>(EditorResult.RESULT_URI)!!
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(uri.path, this) }
    assertEquals(250 to 150, bounds.outWidth to bounds.outHeight)
  }

  /** Exports [source] as the app does: the file first, then the render on a worker; returns the output uris handed back. */
  private fun export(source: File): List<Uri?> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val handler = StateHandler(activity, SettingsList(Edition.PESDK))
    handler[LoadSettings::class].source = Uri.fromFile(source)
    handler[LoadState::class].loadSourceInfo()
    handler[SaveSettings::class].saveLocation = SaveLocation.TEMP
    val saveState = handler[EditorSaveState::class]
    saveState.exportToFile(activity, {}, {})
    val results = ArrayList<Uri?>()
    // exportWithCallback runs on a worker thread that is joined; the main looper is then pumped
    // until the callback adds an output uri.
    thread { saveState.exportWithCallback(activity) { _, _, output -> results += output } }.join()
    waitFor { results.isNotEmpty() }
    // The handler must contain EXPORT_DONE even when the export gave no output, as with the broken
    // source below.
    assertTrue(handler.contains("EditorSaveState.EXPORT_DONE"))
    return results
  }

  @Test
  fun aBrokenSourceExportEndsWithoutOutputAndTheNextExportRuns() {
    // A broken source yields a single null output, and a valid export right after still writes a
    // file, so a failed export does not stop the next one.
    assertNull(export(broken()).single())
    assertTrue(File(export(png(64, 48)).single()!!.path!!).length() > 0)
  }

  @Test
  fun previewFramesHaveTheStageSizeAndFillTheSharedPreview() {
    // previewTexture is static, so it is cleared before the editor starts.
    RoxLoadOperation.previewTexture = null
    val activity = editor(png(800, 600)).get()
    val frames = probe(activity.stateHandler).frames
    waitFor { frames.isNotEmpty() }
    val stage = activity.stateHandler[EditorShowState::class].stageRect
    assertTrue(stage.width() > 0)
    // The last probed frame must match the stage rect, truncated to whole pixels.
    assertEquals(stage.width().toInt() to stage.height().toInt(), frames.last())
    // What FilterPreviewView and ThumbnailView draw gets the source while editing, with no export.
    waitFor { RoxLoadOperation.getRenderContext()?.drawn?.isNotEmpty() == true }
  }

  @Test
  fun pauseStopsThePreviewUntilResume() {
    val controller = editor(png(80, 60))
    val handler = controller.get().stateHandler
    val frames = probe(handler).frames
    waitFor { frames.isNotEmpty() }
    // After the pause, waits 100 ms for any frame already under way, then asks for a render and
    // waits 300 ms; no frame may be added while paused.
    controller.pause()
    Thread.sleep(100)
    val before = frames.size
    handler[EditorShowState::class].renderPreview()
    Thread.sleep(300)
    assertEquals(before, frames.size)
    controller.resume()
    // Resuming must restart drawing, so a new frame arrives within the waitFor timeout.
    waitFor { frames.size > before }
  }

  @Test
  fun anotherSourceReplacesTheEarlierProbe() {
    val handler = editor(png(150, 250)).get().stateHandler
    val loadState = handler[LoadState::class]
    waitFor { loadState.sourceType == LoadState.SourceType.IMAGE }
    // A broken source set on the open editor replaces the earlier probe result: the type becomes
    // BROKEN and the size ImageSize.ZERO.
    handler[LoadSettings::class].source = Uri.fromFile(broken())
    waitFor { loadState.sourceType == LoadState.SourceType.BROKEN }
    assertEquals(ImageSize.ZERO, loadState.sourceSize)
    assertTrue(handler.contains("LoadState.SOURCE_IS_BROKEN"))

    val video = File(app.cacheDir, "clip.mp4").apply { writeText("video") }
    // The file holds only text; the shadow metadata, with a 3000 ms duration, is what the probe
    // sees.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
    val videoHandler = StateHandler(app, LicensedSettingsList(Edition.VESDK))
    val videoState = videoHandler[LoadState::class]
    videoHandler[EditorShowState::class].setViewport(0, 0, 100, 100)
    videoHandler[LoadSettings::class].source = Uri.fromFile(video)
    waitFor { videoState.sourceType == LoadState.SourceType.VIDEO }
    // A video source is also replaced by a later broken one.
    videoHandler[LoadSettings::class].source = Uri.fromFile(broken())
    waitFor { videoState.sourceType == LoadState.SourceType.BROKEN }
  }
}
