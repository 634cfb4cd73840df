package events

import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The event bus of one editor: it keeps the events fired so far and runs, for every registered
 * listener, the event tables of its class and superclasses. The table of a class `X` is the class
 * `XCalls` beside it, or the one named in [TABLES].
 */
class EventDispatcher(private val location: SaveLocation) {

  private val fired: MutableSet<String> = ConcurrentHashMap.newKeySet()
  private val targets = CopyOnWriteArrayList<Any>()

  fun contains(event: String) = event in fired

  /** Adds the listener; each of its tables' init call sees the events held so far. */
  fun register(target: Any) {
    if (targets.addIfAbsent(target)) {
      tablesOf(target.javaClass).forEach { it.initCall?.react(location, target, false) }
    }
  }

  fun unregister(target: Any) {
    targets.remove(target)
  }

  /** Holds the event, then runs its calls: synchrony ones at once, the others on their thread. */
  fun dispatch(event: String) {
    fired.add(event)
    for (target in targets) {
      for (table in tablesOf(target.javaClass)) {
        table.synchronyCalls[event]?.react(location, target, false)
        table.mainThreadCalls[event]?.let { call ->
          ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() = call.react(location, target, false)
          })
        }
        table.workerThreadCalls[event]?.let { call -> worker.execute { call.react(location, target, false) } }
      }
    }
  }

  companion object {
    /** Listener classes whose table is named otherwise; names, because each side joins the build on its own. */
    private val TABLES = mapOf(
      "ly.img.android.pesdk.backend.views.GlGround" to "ly.img.android.pesdk.backend.views.GroundStateCalls",
      "ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView" to "ly.img.android.pesdk.backend.views.abstracts.TextureViewCalls",
      "ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation" to "ly.img.android.pesdk.backend.operator.rox.RoxFilterCalls",
      "ly.img.android.pesdk.backend.model.state.LoadState" to "ly.img.android.pesdk.backend.model.state.LoadStateCalls",
      "ly.img.android.pesdk.backend.model.state.TransformSettings" to "ly.img.android.pesdk.backend.model.state.TransformSettingsCalls",
      "ly.img.android.pesdk.backend.model.state.FrameSettings" to "ly.img.android.pesdk.backend.model.state.FrameSettingsCalls",
      "ly.img.android.pesdk.backend.model.state.VideoState" to "ly.img.android.pesdk.backend.model.state.VideoStateCalls",
      "ly.img.android.pesdk.backend.model.state.EditorSaveState" to "ly.img.android.pesdk.backend.model.state.EditorSaveStateCalls"
    )

    private val tablesByClass = ConcurrentHashMap<Class<*>, List<OperationCalls>>()

    private val worker = Executors.newSingleThreadExecutor { Thread(it, "EventWorker").apply { isDaemon = true } }

    private fun tablesOf(type: Class<*>): List<OperationCalls> = tablesByClass.getOrPut(type) {
      generateSequence(type) { it.superclass }.mapNotNull { tableOf(it) }.toList()
    }

    private fun tableOf(type: Class<*>): OperationCalls? {
      val loader = type.classLoader ?: return null
      return try {
        Class.forName(TABLES[type.name] ?: type.name + "Calls", true, loader).getDeclaredConstructor().newInstance() as? OperationCalls
      } catch (e: ClassNotFoundException) {
        null
      }
    }
  }
}
