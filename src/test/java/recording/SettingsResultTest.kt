/*
 * Checks SettingsResult: parsing of ItemType from text, ConfigItem accessors that give null
 * instead of throwing for missing or wrongly typed keys, and the failure, success and
 * successWithItems factories.
 */
package recording

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recording.SettingsResult.ConfigItem
import recording.SettingsResult.ConfigItem.ItemType

@RunWith(RobolectricTestRunner::class)
class SettingsResultTest {
  @Test fun itemTypeFromString() {
    // FILTERS|x gives FILTERS while plain FILTERS and unknown text give null, and
    // MOBILE_QUOTA_EXCEEDED gives QUOTA_EXCEEDED.
    assertEquals(ItemType.FILTERS, ItemType.fromString("FILTERS|x"))
    assertEquals(ItemType.QUOTA_EXCEEDED, ItemType.fromString("MOBILE_QUOTA_EXCEEDED"))
    assertNull(ItemType.fromString("FILTERS"))
    assertNull(ItemType.fromString("nope"))
  }

  @Test fun itemAccessorsGiveNullForMissingOrWrongTypedKeys() {
    val item = ConfigItem(ItemType.FILTERS, JSONObject("""{"n":3,"s":"a","sessionIDs":[1,2,2],"bad":{}}"""))
    assertEquals(3, item.getInt("n"))
    assertNull(item.getInt("bad"))
    assertNull(item.getString("missing"))
    // Duplicate ids collapse into a set, but one entry that is not a number makes the whole result
    // null.
    assertEquals(setOf(1, 2), item.sessionIds)
    assertNull(ConfigItem(ItemType.FILTERS, JSONObject("""{"sessionIDs":[1,"x"]}""")).sessionIds)
    assertNull(ConfigItem(ItemType.FILTERS, null).getString("s"))
  }

  @Test fun factories() {
    assertTrue(SettingsResult.failure().items.isEmpty() && SettingsResult.failure().isFailure)
    assertFalse(SettingsResult.success().isFromList)
    assertTrue(SettingsResult.successWithItems(emptyList()).isFromList)
  }
}
