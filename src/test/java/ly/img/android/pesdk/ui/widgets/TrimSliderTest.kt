package ly.img.android.pesdk.ui.widgets

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import composition.VideoClip
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import org.junit.Assert.assertEquals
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
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrimSliderTest {

  private val s = 1_000_000_000L

  /** An editor over a 10 s video at [path], with a 1000 x 100 px slider. */
  private fun slider(path: String): TrimSlider {
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
    val intent = Intent(RuntimeEnvironment.getApplication(), ImgLyActivity::class.java)
      .putExtra(ImgLyActivity.SETTINGS_LIST, LicensedSettingsList(Edition.VESDK))
    val activity = Robolectric.buildActivity(ImgLyActivity::class.java, intent).setup().get()
    val handler = activity.stateHandler
    handler[LoadSettings::class].source = Uri.parse("file://$path")
    handler[LoadState::class].apply { loadSourceInfo(); notifyChange("LoadState.SOURCE_INFO") }
    val slider = TrimSlider(activity)
    activity.setContentView(FrameLayout(activity).apply { addView(slider, FrameLayout.LayoutParams(1000, 100)) })
    idle()
    return slider
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun drag(slider: TrimSlider, vararg xs: Float) {
    val time = SystemClock.uptimeMillis()
    xs.forEachIndexed { i, x ->
      val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
      slider.onTouchEvent(MotionEvent.obtain(time, time + i, action, x, 50f, 0))
    }
    slider.onTouchEvent(MotionEvent.obtain(time, time + xs.size, MotionEvent.ACTION_UP, xs.last(), 50f, 0))
  }

  @Test
  fun draggingWritesTrimRangeSeeksAndTrimsSelectedPartLocally() {
    val slider = slider("/v/drag.mp4")
    val handler = slider.stateHandler
    val trim = handler[TrimSettings::class]
    val video = handler[VideoState::class]
    val frame = 16_666_667L // at 60 fps; 1 s is 100 px
    drag(slider, 10f, 300f)
    assertEquals(3 * s, trim.startTimeInNanoseconds)
    assertEquals(3 * s + frame - 1, video.seekTimeInNano)
    drag(slider, 300f, 990f)
    assertEquals(9 * s, trim.startTimeInNanoseconds)

    trim.startTimeInNanoseconds = 2 * s
    trim.endTimeInNanoseconds = 8 * s
    video.presentationTimeInNano = 5 * s
    drag(slider, 500f, 600f)
    assertEquals(6 * s + frame - 1, video.seekTimeInNano)
    // Past the range end, the seek stops at the end, as the playhead does.
    drag(slider, 500f, 950f)
    assertEquals(8 * s + frame - 1, video.seekTimeInNano)

    // Inside the range: it moves, keeping its length.
    drag(slider, 350f, 450f)
    assertEquals(1 * s, trim.startTimeInNanoseconds)
    assertEquals(7 * s, trim.endTimeInNanoseconds)

    // A part of a composition, as the composition trim panel hands it.
    val part = VideoClip(Uri.parse("file:///v/drag.mp4"))
    slider.selectedVideo = part
    slider.refreshFocus()
    drag(slider, 10f, 250f)
    assertEquals(2_500_000_000L, part.trimStartInNanoseconds)
    assertEquals(1 * s, trim.startTimeInNanoseconds)
  }

  @Test
  fun aRedrawAsksForNoFrameWhoseRequestIsStillPending() {
    val slider = slider("/v/pending.mp4")
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("/v/pending.mp4"), 1_000_000L, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888))
    // The shared thumbnail worker is held in a request of the test's own while the slider draws twice.
    val generator = VideoThumbnailGenerator.acquire()
    val (busy, hold) = CountDownLatch(1) to CountDownLatch(1)
    generator.requestThumbnail(slider.stateHandler[LoadState::class].videoSource!!, 1 * s, 1, 1, 0) { busy.countDown(); hold.await() }
    busy.await(5, TimeUnit.SECONDS)
    val queue = VideoThumbnailGenerator::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(generator) as Collection<*>
    val canvas = Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888))
    slider.draw(canvas)
    val asked = queue.size
    slider.draw(canvas)
    val again = queue.size
    hold.countDown()
    generator.release()
    assertTrue(asked > 0)
    assertEquals(asked, again)
  }
}
