/*
 * Tests TrackList's Parcel round trip, equality, hashCode and lookup, and that
 * Channel.Tag.wrapValue replaces only the value while keeping queryID, requestID and tag.
 */
package channel

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
  @Test fun trackListParcelRoundTrip() {
    val a = Track("a")
    val b = Track("b")
    val list = TrackList(a, b)
    val parcel = Parcel.obtain()
    list.writeToParcel(parcel, 0)
    // Reading starts where writing ended unless the position is rewound to 0.
    parcel.setDataPosition(0)
    val back = TrackList.CREATOR.createFromParcel(parcel)
    parcel.recycle()

    assertEquals(list, back)
    assertEquals(list.hashCode(), back.hashCode())
    // The same tracks in another order are not equal, so order counts.
    assertNotEquals(list, TrackList(b, a))
    assertEquals(1, list.indexOf(b))
    // A new Track("b") gives -1, so indexOf finds only the stored instance.
    assertEquals(-1, list.indexOf(Track("b")))
    assertTrue(TrackList.EMPTY.isEmpty)
    assertFalse(list.isEmpty)
  }

  @Test fun tagWrapValueKeepsIds() {
    val tag = Channel.Tag("old", 3, 5, 9L).wrapValue("new")
    assertEquals("new", tag.value)
    assertEquals(3, tag.queryID)
    assertEquals(5, tag.requestID)
    assertEquals(9L, tag.tag)
  }
}
