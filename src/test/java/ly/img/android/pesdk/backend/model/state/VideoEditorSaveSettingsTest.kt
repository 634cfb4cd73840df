/*
 * Checks that video export settings written to a Parcel and read back keep the bit rate, export
 * size, key-frame interval and export format, and that a fresh instance reports a bit rate of -1.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import geometry.ImageSize
import ly.ExportFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoEditorSaveSettingsTest {

  @Test
  fun parcelRoundTripKeepsTheExportOptions() {
    val settings = VideoEditorSaveSettings()
    settings.bitRate = 4_000_000
    settings.exportSize = ImageSize(1280, 720)
    settings.iFrameIntervalInSeconds = 5
    // Only the format's name matters here, and the copy read back exposes it as a plain string.
    settings.setExportFormat(object : ExportFormat { override val formatName = "video/hevc" })

    val parcel = Parcel.obtain()
    parcel.writeParcelable(settings, 0)
    // The parcel is rewound to position 0 so the read starts at the data that was just written.
    parcel.setDataPosition(0)
    val copy = parcel.readParcelable<VideoEditorSaveSettings>(javaClass.classLoader)!!
    parcel.recycle()

    assertEquals(4_000_000, copy.bitRate)
    assertEquals(1280, copy.exportSize.width)
    assertEquals(720, copy.exportSize.height)
    assertEquals(5, copy.iFrameIntervalInSeconds)
    assertEquals("video/hevc", copy.exportFormat)
    assertEquals(-1, VideoEditorSaveSettings().bitRate)
  }
}
