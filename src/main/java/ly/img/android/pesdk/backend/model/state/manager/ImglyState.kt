package ly.img.android.pesdk.backend.model.state.manager

import features.Feature
import sdk.Edition
import kotlin.reflect.KClass

/**
 * Base of every state model: it knows its SettingsList and, once attached, its StateHandler, sends
 * its events to the handler's bus (holding them until there is one) and answers licence questions.
 */
abstract class ImglyState {

  /** The SettingsList that owns this model. */
  @Volatile
  var settingsContainer: SettingsList? = null

  /** The handler this model is attached to, null before. */
  @Volatile
  @get:JvmName("attachedStateHandler")
  var stateHandler: StateHandler? = null
    internal set

  /** Events sent before there was a handler; the handler takes them when it attaches this model. */
  internal var heldEvents = LinkedHashSet<String>()

  fun getStateHandler(): StateHandler? = stateHandler

  open fun dispatchEvent(event: String) {
    val handler = stateHandler
    if (handler != null) {
      handler.dispatch(event)
    } else {
      synchronized(this) { heldEvents.add(event) }
    }
  }

  fun notifyChange(event: String) = dispatchEvent(event)

  fun notifyStateChange(event: String) = dispatchEvent(event)

  internal fun takeHeldEvents(): List<String> = synchronized(this) { heldEvents.toList().also { heldEvents.clear() } }

  fun <T : ImglyState> getStateModel(type: Class<T>): T = stateHandler?.getStateModel(type)
    ?: settingsContainer?.getSettingsModel(type)
    ?: throw IllegalStateException("${javaClass.simpleName} is in no SettingsList")

  fun <T : ImglyState> getStateModel(type: KClass<T>): T = getStateModel(type.java)

  fun <T : ImglyState> getState(type: Class<T>): T = getStateModel(type)

  fun <T : ImglyState> requireState(type: Class<T>): T = getStateModel(type)

  @get:JvmName("edition")
  val edition: Edition
    get() = getEdition()

  /** The product the owning SettingsList is made for. */
  fun getEdition(): Edition = settingsContainer?.edition
    ?: throw IllegalStateException("${javaClass.simpleName} is in no SettingsList")

  /** Asks the owning SettingsList; without one, the feature is refused. */
  fun hasFeature(feature: Feature): Boolean = settingsContainer?.hasFeature(feature) ?: false

  fun hasFeatures(feature: Feature): Boolean = hasFeature(feature)

  /** Whether the registered settings of that class name changed; false for a class not loaded or not registered. */
  fun isChangedByName(className: String): Boolean {
    val type = try {
      Class.forName(className)
    } catch (e: ClassNotFoundException) {
      return false
    }
    return (settingsContainer?.findModel(type) as? Settings<*>)?.isChanged() ?: false
  }

  fun isChangedByClass(type: Class<out Settings<*>>): Boolean = (settingsContainer?.findModel(type) as? Settings<*>)?.isChanged() ?: false

  /** Called once the handler is set, before [onBind]. */
  open fun onStateHandlerAttached(stateHandler: StateHandler) {}

  /** Same moment as [onStateHandlerAttached]. */
  open fun onAttached(stateHandler: StateHandler) {}

  /** Same moment as [onStateHandlerAttached]. */
  open fun onAttachedState() {}

  /** Called after the attach hooks. */
  open fun onBind() {}

  /** Called once, when the model reaches the editor and the licence is known. */
  open fun readyToRelease() {}
}
