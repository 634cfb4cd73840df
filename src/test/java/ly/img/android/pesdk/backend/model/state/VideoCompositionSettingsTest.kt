/*
 * Checks that clips added to a video composition are laid end to end on one timeline, and that
 * moving or trimming a clip shifts the clips after it. The clip helper registers a duration with
 * Robolectric's metadata retriever shadow and then builds the clip, so each clip's length comes
 * from that registered value. The test then reads global start and end times and looks clips up by
 * time, by offset and by nearest match.
 */
package ly.img.android.pesdk.backend.model.state

import android.media.MediaMetadataRetriever
import android.net.Uri
import composition.VideoClip
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import sdk.Edition

@RunWith(RobolectricTestRunner::class)
class VideoCompositionSettingsTest {

  private fun clip(path: String, seconds: Int): VideoClip {
    // Durations are registered as millisecond strings, so a 4 second clip is stored as "4000".
    ShadowMediaMetadataRetriever.addMetadata(
      DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}"
    )
    return VideoClip(Uri.fromFile(java.io.File(path)))
  }

  @Test
  fun partsFollowEachOtherAndReorderOnMoveAndTrim() {
    val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(Edition.VESDK))
    val composition = handler[VideoCompositionSettings::class]
    val first = clip("/videos/a.mp4", 4)
    val second = clip("/videos/b.mp4", 6)
    composition.addVideo(first)
    composition.addVideo(second)

    assertEquals(listOf(first, second), composition.videos)
    // The first clip covers 0 to 4 s, so the second starts at 4 s and ends at 4 + 6 = 10 s,
    // written in nanoseconds.
    assertEquals(4_000_000_000L, second.globalStartInNanoseconds)
    assertEquals(10_000_000_000L, second.globalEndInNanoseconds)
    // 5 s lies inside the second clip's 4–10 s span.
    assertSame(second, composition.getVideoPartAt(5_000_000_000L))
    // 1 s lies inside the first clip, and offset 1 returns the clip one position after it.
    assertSame(second, composition.getVideoPartAt(1_000_000_000L, offset = 1))
    // 99 s is past the 10 s end, and with fallbackToNearest the lookup still returns the nearest
    // clip, the last one.
    assertSame(second, composition.getVideoPartAt(99_000_000_000L, fallbackToNearest = true))

    composition.moveVideo(second, 0)
    assertEquals(listOf(second, first), composition.videos)
    // After the move the 6 s clip covers 0–6 s, so the 4 s clip now starts at 6 s.
    assertEquals(6_000_000_000L, first.globalStartInNanoseconds)

    second.trimStartInNanoseconds = 1_000_000_000L
    // Trimming 1 s from the start of the leading clip shortens it to 5 s, so the clip after it now
    // starts at 5 s.
    assertEquals(5_000_000_000L, first.globalStartInNanoseconds)
    // The clip's own time of 4 s, minus its 1 s start trim, maps to 3 s on the composition
    // timeline.
    assertEquals(3_000_000_000L, second.toGlobalTime(4_000_000_000L))
  }
}
