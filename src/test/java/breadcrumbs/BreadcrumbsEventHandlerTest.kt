/*
 * Checks that BreadcrumbsEventHandler answers an event with one warning under the Logger tag, read
 * back through Robolectric's ShadowLog.
 */
package breadcrumbs

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BreadcrumbsEventHandlerTest {
  @Test fun onEventLogsWarning() {
    val handler: EventHandler = BreadcrumbsEventHandler()
    handler.onEvent(Event())
    val logs = ShadowLog.getLogsForTag("Logger")
    // Comparing the whole message list also fails on any extra line.
    assertEquals(listOf("Could not register handler for breadcrumbs events."), logs.map { it.msg })
    assertEquals(Log.WARN, logs[0].type)
  }
}
