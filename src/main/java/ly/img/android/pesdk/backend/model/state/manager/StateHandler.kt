package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import events.EventDispatcher
import events.SaveLocation
import features.Feature
import ly.img.android.pesdk.backend.model.StateModelProvider
import sdk.Edition
import java.util.WeakHashMap
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import kotlin.reflect.KClass

/**
 * The editor's hub: it attaches the state models of its [settingsList] (one per class), answers
 * licence questions for them and runs their events through its bus to the registered listeners.
 */
class StateHandler(val context: Context?, val settingsList: SettingsList) : SaveLocation, StateModelProvider {

  /** Thrown when no handler belongs to a context. */
  class StateHandlerException(message: String) : Exception(message)

  private val attached = HashSet<ImglyState>()
  private val bus = EventDispatcher(this)
  private val eventCallbacks = java.util.concurrent.CopyOnWriteArrayList<Pair<(String, Boolean) -> Unit, Set<String>>>()

  /** A handler of its own for a view shown in a layout editor. */
  constructor(context: Context) : this(context, SettingsList(Edition.PESDK))

  val edition: Edition
    get() = settingsList.edition

  init {
    if (context != null) synchronized(handlers) { handlers[context] = this }
    settingsList.models().forEach { attach(it) }
  }

  fun <T : ImglyState> getStateModel(type: Class<T>): T = settingsList.getSettingsModel(type).also { attach(it) }

  fun <T : ImglyState> getStateModel(type: KClass<T>): T = getStateModel(type.java)

  operator fun <T : ImglyState> get(type: KClass<T>): T = getStateModel(type.java)

  operator fun <T : ImglyState> get(type: Class<T>): T = getStateModel(type)

  fun <T : ImglyState> getSettings(type: Class<T>): T = getStateModel(type)

  override fun <T : ImglyState> getModel(kClass: KClass<T>): T = getStateModel(kClass.java)

  /** The model if it is already in the SettingsList, without creating it. */
  fun <T : ImglyState> findStateModel(type: Class<T>): T? = type.cast(settingsList.findModel(type))?.also { attach(it) }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getState(type: Class<T>): T = getStateModel(type as Class<ImglyState>) as T

  override fun contains(event: String): Boolean = bus.contains(event)

  override fun hasFeature(feature: Feature): Boolean = settingsList.hasFeature(feature)

  override fun resetModel(clazz: Class<*>) = settingsList.resetModel(clazz)

  override val stateHandler: StateHandler
    get() = this

  /** Calls the callback with the name of each of these events that fires from now on. */
  fun addEventCallback(callback: (String, Boolean) -> Unit, vararg events: String) {
    eventCallbacks.add(callback to events.toSet())
  }

  fun removeEventCallback(callback: (String, Boolean) -> Unit) {
    eventCallbacks.removeAll { it.first === callback }
  }

  /** A copy of the settings, for a new editor. */
  fun createSettingsListDump(): SettingsList = SettingsList(edition).also { dump ->
    settingsList.models().filterIsInstance<ImglySettings>().forEach { dump.put(it.clone() as ImglySettings) }
  }

  /** Attaches the model once: its held events go to the bus, then its hooks run, then it listens for its event table. */
  private fun attach(model: ImglyState) {
    synchronized(attached) { if (!attached.add(model)) return }
    model.stateHandler = this
    model.takeHeldEvents().forEach { dispatch(it) }
    model.onStateHandlerAttached(this)
    model.onAttached(this)
    model.onAttachedState()
    model.onBind()
    model.readyToRelease()
    register(model)
  }

  internal fun dispatch(event: String) {
    bus.dispatch(event)
    eventCallbacks.forEach { (callback, events) -> if (event in events) callback(event, false) }
  }

  fun register(target: Any) = bus.register(target)

  fun unregister(target: Any) = bus.unregister(target)

  fun registerListener(target: Any) = bus.register(target)

  fun unregisterListener(target: Any) = bus.unregister(target)

  companion object {
    private val handlers = WeakHashMap<Context, StateHandler>()

    /**
     * A new layer of that class, made by the constructor that takes the arguments, in the
     * handler's SettingsList and attached to the handler; it is not added to the layer list.
     */
    @JvmStatic
    fun <T : AbsLayerSettings> createLayer(stateHandler: StateHandler, clazz: Class<T>, vararg args: Any?): T {
      val constructor = clazz.constructors.first { c ->
        c.parameterTypes.size == args.size && c.parameterTypes.indices.all { args[it] == null || c.parameterTypes[it].isInstance(args[it]) }
      }
      @Suppress("UNCHECKED_CAST")
      val layer = constructor.newInstance(*args) as T
      layer.settingsContainer = stateHandler.settingsList
      stateHandler.attach(layer)
      return layer
    }

    /** The handler made for this context or one it wraps. */
    @JvmStatic
    @Throws(StateHandlerException::class)
    fun fromContext(context: Context): StateHandler {
      var current: Context? = context
      while (current != null) {
        synchronized(handlers) { handlers[current] }?.let { return it }
        current = (current as? ContextWrapper)?.baseContext
      }
      throw StateHandlerException("No StateHandler belongs to $context")
    }
  }
}
