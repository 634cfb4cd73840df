/*
 * Checks AudioOverlaySettings taken from a StateHandler: its duration comes from the track's
 * metadata, the audio level stays within -1 to 1, and resetModel restores the defaults on the same
 * instance.
 */
package ly.img.android.pesdk.backend.model.state

import android.media.MediaMetadataRetriever
import android.net.Uri
import assets.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import sdk.Edition

@RunWith(RobolectricTestRunner::class)
class AudioOverlaySettingsTest {

  @Test
  fun levelIsClampedDurationComesFromTheTrackAndStateResetClears() {
    // The shadow reports a 2500 ms duration for this path, which is what the settings read once
    // the track below points at it.
    ShadowMediaMetadataRetriever.addMetadata(
      DataSource.toDataSource("/audio/song.m4a"), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500"
    )
    val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(Edition.VESDK))
    val settings = handler[AudioOverlaySettings::class]
    assertEquals(0L, settings.getAudioOverlayDuration())

    settings.audioOverlay = AudioTrackAsset("song", Uri.parse("file:///audio/song.m4a"), "Song", null)
    settings.startInNanoseconds = 7L
    // The 2500 ms comes back in nanoseconds, 2500 × 1,000,000; the start offset of 7 ns does not
    // change it.
    assertEquals(2_500_000_000L, settings.getAudioOverlayDuration())
    // 1.5 is clamped to 1 and -3 to -1, while 0.2 inside the range is kept.
    settings.setAudioLevel(1.5f)
    assertEquals(1f, settings.getAudioLevel())
    settings.setAudioLevel(-3f)
    assertEquals(-1f, settings.getAudioLevel())
    settings.setAudioLevel(0.2f)
    assertEquals(0.2f, settings.getAudioLevel())

    handler.resetModel(AudioOverlaySettings::class.java)
    assertNull(settings.audioOverlay)
    assertEquals(0L, settings.startInNanoseconds)
    assertEquals(0f, settings.getAudioLevel())
  }
}
