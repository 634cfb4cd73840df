/*
 * Exercises trim limits, playback state and duration caching for the editor's single video source.
 * Each handler gets a fake duration through Robolectric's metadata retriever shadow, and then load
 * sets the source Uri, reads the source info and sends the SOURCE_INFO change itself. Through
 * these steps trim and duration learn the video length. A licensed and an unlicensed settings list
 * are compared to show that trim writes only take effect with a licence.
 */
package ly.img.android.pesdk.backend.model.state

import android.media.MediaMetadataRetriever
import android.net.Uri
import composition.VideoClip
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import sdk.Edition

@RunWith(RobolectricTestRunner::class)
class VideoStateTest {

  /**
   * One second in nanoseconds, the unit of every time in these tests.
   */
  private val s = 1_000_000_000L

  /** A handler whose source is a video of the given length, loaded the way the editor loads it. */
  private fun handler(list: SettingsList, path: String, seconds: Int): StateHandler {
    ShadowMediaMetadataRetriever.addMetadata(
      DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}"
    )
    return StateHandler(RuntimeEnvironment.getApplication(), list).also { load(it, path) }
  }

  private fun load(handler: StateHandler, path: String) {
    handler[LoadSettings::class].source = Uri.parse("file://$path")
    // The SOURCE_INFO change is announced explicitly, right after loadSourceInfo has read the
    // source.
    handler[LoadState::class].apply { loadSourceInfo(); notifyChange("LoadState.SOURCE_INFO") }
  }

  @Test
  fun trimClampsAgainstLengthsAndVideo() {
    val handler = handler(LicensedSettingsList(Edition.VESDK), "/v/ten.mp4", 10)
    val trim = handler[TrimSettings::class]
    trim.setMaximumVideoLength(6, TimeUnit.SECONDS)
    trim.setStartTime(2 * s)
    assertEquals(2 * s, trim.clampedStartTime)
    // No end has been set yet, so the clamped end is the 6 s maximum length.
    assertEquals(6 * s, trim.clampedEndTime)
    trim.setEndTime(9 * s)
    // A 9 s end exceeds start 2 s plus the 6 s maximum, so it is clamped to 8 s.
    assertEquals(8 * s, trim.clampedEndTime)
    trim.setEndTime(2 * s + 200_000_000L)
    // A 2.2 s end is closer to the start than the 0.5 s minimal length allows, so it is raised to
    // 2 + 0.5 = 2.5 s.
    assertEquals(2 * s + 500_000_000L, trim.clampedEndTime)
    trim.setMaximumVideoLength(-5)
    trim.setEndTime(0)
    // A negative maximum lifts the length limit, and an end of 0 then resolves to the whole 10 s
    // video.
    assertEquals(10 * s, trim.clampedEndTime)
    trim.setTrimRange(8, 5, TimeUnit.SECONDS)
    // When the start of 8 s is after the end of 5 s, the clamped start comes back as 5 s.
    assertEquals(5 * s, trim.clampedStartTime)
    trim.reset()
    assertEquals(0L, trim.clampedStartTime)
  }

  @Test
  fun trimSetBeforeTheVideoLengthIsKnownIsKept() {
    val handler = StateHandler(RuntimeEnvironment.getApplication(), LicensedSettingsList(Edition.VESDK))
    val trim = handler[TrimSettings::class]
    trim.setStartTime(2 * s)
    trim.setEndTime(4 * s)
    ShadowMediaMetadataRetriever.addMetadata(
      DataSource.toDataSource("/v/ten.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000"
    )
    load(handler, "/v/ten.mp4")
    assertEquals(listOf(2 * s, 4 * s), listOf(trim.clampedStartTime, trim.clampedEndTime))
  }

  @Test
  fun withoutLicenceTrimWritesAreDroppedAndTheRangeIsTheWholeVideo() {
    val handler = handler(SettingsList(Edition.VESDK), "/v/ten.mp4", 10)
    val trim = handler[TrimSettings::class]
    trim.setStartTime(2 * s)
    trim.setEndTime(4 * s)
    // Without a licence both writes are dropped, so the range stays at 0–10 s, while the minimal
    // length still reads 0.5 s.
    assertEquals(0L, trim.clampedStartTime)
    assertEquals(10 * s, trim.clampedEndTime)
    assertEquals(500_000_000L, trim.minimalVideoLength)
  }

  @Test
  fun playbackFlagsEventsAndTimeRange() {
    val handler = handler(LicensedSettingsList(Edition.VESDK), "/v/ten.mp4", 10)
    val video = handler[VideoState::class]
    video.stopVideo()
    assertFalse(video.isPlaying)
    video.startSeek(fastSeek = true)
    assertTrue(video.isSeeking && video.isFastSeekMode)
    video.seekTimeInNano = 3 * s
    assertEquals(3 * s, video.getCurrentTime())
    video.stopSeek()
    assertFalse(video.isSeeking)
    video.startVideo()
    assertTrue(video.isPlaying)
    // Each of the five calls above left its VideoState event recorded in the handler.
    for (name in listOf("VIDEO_STOP", "SEEK_START", "REQUEST_SEEK", "SEEK_STOP", "VIDEO_START")) {
      assertTrue(name, handler.contains("VideoState.$name"))
    }

    val trim = handler[TrimSettings::class]
    trim.setStartTime(5 * s)
    // Moving the trim start to 5 s raises the earlier 3 s seek position to 5 s.
    assertEquals(5 * s, video.getCurrentTime())
    trim.setEndTime(7 * s)
    video.seekTimeInNano = 9 * s
    // A seek to 9 s past the 7 s trim end is reported as 7 s.
    assertEquals(7 * s, video.getCurrentTime())

    val part = VideoClip(Uri.parse("file:///v/ten.mp4"))
    part.trimEndInNanoseconds = 4 * s
    video.selectedVideo = part
    video.seekTimeInNano = 9 * s
    // With a selected clip trimmed to end at 4 s, the clip's trim end bounds the time instead of
    // the 7 s trim end.
    assertEquals(4 * s, video.getCurrentTime())
    video.selectedVideo = part
    part.trimEndInNanoseconds = 3 * s
    video.seekTimeInNano = 9 * s
    // Selecting the same clip again and then trimming it to 3 s still takes effect, giving 3 s.
    assertEquals(3 * s, video.getCurrentTime())

    trim.setStartTime(5000)
    video.presentationTimeInNano = 1000
    // A frame presented at 1000 ns is shifted by the 5000 ns trim start, giving 1000 + 5000 = 6000
    // ns.
    assertEquals(6000L, video.framePresentationTimeInNano)
  }

  @Test
  fun durationIsReadOnceAndCachedUntilTheSelectionIsCleared() {
    val handler = handler(SettingsList(Edition.VESDK), "/v/ten.mp4", 10)
    val video = handler[VideoState::class]
    assertEquals(10 * s, video.durationInNano)
    ShadowMediaMetadataRetriever.addMetadata(
      DataSource.toDataSource("/v/four.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000"
    )
    handler[LoadState::class].videoSource = ly.img.android.pesdk.backend.decoder.VideoSource.create(Uri.parse("file:///v/four.mp4"))
    // Swapping the video source alone keeps the cached 10 s duration.
    assertEquals(10 * s, video.durationInNano)
    load(handler, "/v/four.mp4")
    // Only a full load of the new source replaces the cached value with 4 s.
    assertEquals(4 * s, video.durationInNano)
  }
}
