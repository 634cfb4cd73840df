/*
 * Checks that state changes sent through a StateHandler reach their listeners. A RoxOperator
 * holding only a filter operation must report each filter or intensity change exactly once. A
 * GlGround subclass that logs its calls instead of drawing must see the source, render and
 * transformation events in order. A listener registered after those events must get them replayed
 * once the main looper has run. JUnit builds a new test instance for each test method, so each
 * test gets its own handler and never sees state left by the other.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import filters.DuoToneFilter
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.Edition

@RunWith(RobolectricTestRunner::class)
class RenderEventsTest {
  private val context = RuntimeEnvironment.getApplication()
  /**
   * Built from PESDK edition settings; every state model in the tests is fetched through this
   * handler, so changes made on it reach whatever is registered on it.
   */
  private val handler = StateHandler(context, SettingsList(Edition.PESDK))

  /** Records what reaches the ground instead of rendering. */
  class RecordingGround(context: Context) : GlGround(context, null) {
    // An ordered log of every event the ground receives; the assertions compare whole lists, so
    // both order and count matter.
    val calls = ArrayList<String>()

    // Neither override calls super, so the ground's own handling is replaced entirely by the log
    // entry.
    override fun requestPreviewRender() {
      calls.add("render")
    }

    override fun onSourceInfoChanged(state: LoadState) {
      // The source type is appended so the test can tell which source the event carried; these
      // tests expect UNKNOWN.
      calls.add("source:" + state.sourceType)
    }

    override fun onTransformationChanged(state: EditorShowState) {
      calls.add("transformation")
    }
  }

  @Test
  fun filterChangeMarksFilterOperationDirty() {
    var changes = 0
    val operator = RoxOperator(handler, true)
    // Only the filter operation is registered, so every counted callback must come from it.
    operator.setOperations(RoxFilterOperation::class.java)
    operator.setCallback(object : RoxOperator.RenderCallback {
      override fun onOperatorChanged() {
        changes++
      }
    })
    handler.getStateModel(FilterSettings::class.java).setFilter(DuoToneFilter("duo", 0, -1))
    // One setFilter call must give exactly one callback, and the intensity change below must add
    // exactly one more, making 2.
    assertEquals(1, changes)
    handler.getStateModel(FilterSettings::class.java).setIntensity(0.3f)
    assertEquals(2, changes)
  }

  @Test
  fun editorEventsReachGroundAndHeldOnesAreReplayed() {
    val ground = RecordingGround(context)
    handler.registerListener(ground)
    handler.getStateModel(LoadState::class.java).notifyChange("LoadState.SOURCE_INFO")
    handler.getStateModel(EditorShowState::class.java).notifyChanged()
    // Before the looper runs, only the source event and the render request have arrived; the
    // transformation event is still queued.
    assertEquals(listOf("source:UNKNOWN", "render"), ground.calls)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("transformation", ground.calls.last())

    val late = RecordingGround(context)
    // This listener joins after all three events were sent, yet after idling it must hold the same
    // three entries in the same order.
    handler.registerListener(late)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("source:UNKNOWN", "render", "transformation"), late.calls)
  }
}
