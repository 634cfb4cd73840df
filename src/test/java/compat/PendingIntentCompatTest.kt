package compat

import android.app.PendingIntent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PendingIntentCompatTest {
  @Test fun immutableFlagOnCurrentSdk() = assertEquals(PendingIntent.FLAG_IMMUTABLE, PendingIntentCompat.IMMUTABLE_FLAG)
}
