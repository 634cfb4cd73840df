/*
 * Checks that PendingIntentCompat.IMMUTABLE_FLAG equals the platform FLAG_IMMUTABLE on the test
 * SDK, and that getBroadcast with request codes 1 and 2 gives separate PendingIntents for equal
 * intents.
 */
package compat

import android.app.PendingIntent
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PendingIntentCompatTest {
  @Test fun immutableFlagOnCurrentSdk() = assertEquals(PendingIntent.FLAG_IMMUTABLE, PendingIntentCompat.IMMUTABLE_FLAG)

  @Test fun callerIdsKeepBroadcastsOfTheSameIntentApart() {
    val context = RuntimeEnvironment.getApplication()
    val first = PendingIntentCompat.getBroadcast(context, 1, Intent("done"), PendingIntentCompat.IMMUTABLE_FLAG)
    val second = PendingIntentCompat.getBroadcast(context, 2, Intent("done"), PendingIntentCompat.IMMUTABLE_FLAG)
    // With a shared request code both calls would return the same PendingIntent, and this cancel
    // would end the second too.
    first.cancel()
    assertFalse(shadowOf(second).isCanceled)
  }
}
