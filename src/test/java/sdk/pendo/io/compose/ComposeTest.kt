/*
 * Checks that ComposeViewListenersManager emits into its shared flow on each draw of every tracked
 * view, drops views left out of a later update and stops after removeAllListeners. Listener
 * changes take effect on the main looper, so each change is followed by idling it. Also checks
 * that StateReporter hands states only to a StateConsumer set through PendoInternal.
 */
package sdk.pendo.io.compose

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.pendo.io.PendoInternal

@RunWith(RobolectricTestRunner::class)
class ComposeTest {
  @Test fun drawsOfTrackedViewsEmit() {
    // A replay of 16 keeps every emission here, so replayCache.size counts the draws seen.
    val flow = MutableSharedFlow<Unit>(replay = 16)
    val a = FrameLayout(RuntimeEnvironment.getApplication())
    val b = FrameLayout(RuntimeEnvironment.getApplication())
    val manager = ComposeViewListenersManager(flow)
    fun drawAll() { a.viewTreeObserver.dispatchOnDraw(); b.viewTreeObserver.dispatchOnDraw() }
    fun update(vararg views: Pair<Int, ViewGroup>) {
      manager.addComposeViewListeners(views.associate { it.first to WeakReference(it.second) })
      shadowOf(Looper.getMainLooper()).idle()
    }

    update(1 to a, 2 to b)
    drawAll()
    assertEquals(2, flow.replayCache.size)
    update(2 to b) // drops a, keeps b with a single listener
    drawAll()
    assertEquals(3, flow.replayCache.size)
    manager.removeAllListeners()
    shadowOf(Looper.getMainLooper()).idle()
    drawAll()
    assertEquals(3, flow.replayCache.size)
  }

  @Test fun reportStateReachesInstalledConsumer() {
    val seen = mutableListOf<Any>()
    PendoInternal.setStateHandler(object : StateConsumer {
      override fun consumeState(state: Any) { seen += state }
    })
    StateReporter.reportState("s1")
    // A handler that is not a StateConsumer receives nothing, and neither does null, so seen keeps
    // only s1.
    PendoInternal.setStateHandler(Any())
    StateReporter.reportState("s2")
    PendoInternal.setStateHandler(null)
    StateReporter.reportState("s3")
    assertEquals(listOf<Any>("s1"), seen)
  }
}
