/*
 * Checks that the TabSelection and CaptureLimits protobuf messages encode to fixed bytes and parse
 * back equal. The hex helper gives each byte as two lowercase digits.
 */
package replay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import replay.CaptureLimits.CaptureLimitType
import replay.CaptureLimits.CapturedBitmap

class ReplayMessagesTest {
  private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

  @Test fun tabSelectionEncodesAndParsesBack() {
    val msg = TabSelection.newBuilder().setViewId(7).setTabId("home").build()
    val bytes = msg.toByteArray()
    // 08 07 is field 1 as varint 7; 12 04 opens field 2 with four bytes of length-delimited data.
    assertEquals("08071204686f6d65", hex(bytes))
    assertEquals(msg, msg.parserForType.parseFrom(bytes))
    assertThrows(NullPointerException::class.java) { TabSelection.newBuilder().setTabId(null) }
  }

  @Test fun captureLimitsEncodesAndParsesBack() {
    val msg = CaptureLimits.newBuilder().setCaptureLimitType(CaptureLimitType.total)
      .addSkippedCaptures(CapturedBitmap.newBuilder().setBitmapId(3).setOriginalBytes(1000).setCompressedBytes(0))
      .addAllSkippedCaptures(listOf(CapturedBitmap.newBuilder().setBitmapId(4).build()))
      .build()
    val bytes = msg.toByteArray()
    // compressedBytes 0 is written (18 00) because it has presence; the second capture leaves it out
    assertEquals("08011207080310e807180012020804", hex(bytes))
    assertEquals(msg, msg.parserForType.parseFrom(bytes))
    // No enum value has number 5, so forNumber gives null instead of throwing.
    assertNull(CaptureLimitType.forNumber(5))
  }
}
