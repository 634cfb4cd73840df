package ly.img.android.pesdk.backend.model.state.manager

import events.OperationCalls
import events.OperationCalls.Call
import features.Feature
import sdk.Edition

/** A listener of the tests; its table is [EventProbeCalls], found by name. */
open class EventProbe {
  val events = mutableListOf<String>()
  var heldAtInit = emptyList<String>()
  var mainThreadCalls = mutableListOf<Thread>()
  var workerThread: Thread? = null
}

/** Every event name that the tests send, run on the firing thread; REMOVE_BACKGROUND also on main and worker. */
class EventProbeCalls : OperationCalls {
  private val names = listOf(
    "ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY", "BackgroundRemovalSettings.REMOVE_BACKGROUND",
    "BackgroundRemovalState.IS_SUPPORTED", "BackgroundRemovalState.IS_UNSUPPORTED", "WatermarkSettings.SIZE",
    "WatermarkSettings.INSET", "WatermarkSettings.ALIGNMENT", "WatermarkSettings.IMAGE"
  )

  override fun getInitCall() = Call { location, target, _ -> (target as EventProbe).heldAtInit = names.filter { location.contains(it) } }

  override fun getSynchronyCalls(): Map<String, Call> = names.associateWith { name -> Call { _, target, _ -> (target as EventProbe).events += name } }

  override fun getMainThreadCalls(): Map<String, Call> =
    mapOf("BackgroundRemovalState.IS_UNSUPPORTED" to Call { _, target, _ -> (target as EventProbe).mainThreadCalls += Thread.currentThread() })

  override fun getWorkerThreadCalls(): Map<String, Call> =
    mapOf("BackgroundRemovalState.IS_UNSUPPORTED" to Call { _, target, _ -> (target as EventProbe).workerThread = Thread.currentThread() })
}

/** A SettingsList behind the licence check: test code alone hands the code under test a licensed state. */
class LicensedSettingsList : SettingsList(Edition.PESDK) {
  override fun hasFeature(feature: Feature) = true
}
