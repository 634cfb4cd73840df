package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import features.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A state model whose values live in a table keyed by property name, filled by its delegates: it
 * parcels them, snapshots and restores them per [RevertStrategy], and tells what changed.
 */
abstract class Settings<T : Settings<T>>(parcel: Parcel?) : ImglyState(), Parcelable, Cloneable {

  /** A snapshot of the revertible values of one settings instance. */
  class SaveState internal constructor(internal val values: Map<String, Any?>)

  private val properties = LinkedHashMap<String, ImglySettings.ValueImp<*>>()
  private var values = HashMap<String, Any?>()
  private var initialValues: HashMap<String, Any?>? = null

  /** Values read from a parcel, taken by each delegate when it registers. */
  private val restoredValues = HashMap<String, Any?>()

  init {
    if (parcel != null) {
      while (true) {
        val name = parcel.readString() ?: break
        restoredValues[name] = parcel.readValue(javaClass.classLoader)
      }
    }
  }

  internal fun register(name: String, property: ImglySettings.ValueImp<*>) = synchronized(values) {
    properties[name] = property
    if (restoredValues.containsKey(name)) values[name] = restoredValues.remove(name)
  }

  internal fun readValue(name: String, defaultValue: Any?): Any? = synchronized(values) {
    if (values.containsKey(name)) values[name] else defaultValue
  }

  internal fun writeValue(name: String, value: Any?) {
    val property = synchronized(values) {
      values[name] = value
      properties[name]
    } ?: return
    property.triggers.forEach { dispatchEvent(it) }
  }

  override fun describeContents(): Int = 0

  /** Writes each value with its name; a value that a Parcel cannot hold (a cache) is left out. */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    val entries = synchronized(values) { properties.keys.map { it to readValue(it, properties[it]!!.defaultValue) } }
    for ((name, value) in entries) {
      val probe = Parcel.obtain()
      val writable = try {
        probe.writeValue(value)
        true
      } catch (e: RuntimeException) {
        false
      } finally {
        probe.recycle()
      }
      if (writable) {
        dest.writeString(name)
        dest.writeValue(value)
      }
    }
    dest.writeString(null)
  }

  public override fun clone(): Any {
    val copy = super.clone() as Settings<*>
    synchronized(values) {
      copy.values = HashMap(values.mapValues { (name, value) -> if (properties[name]?.revertStrategy == RevertStrategy.CLONE_REVERT) cloneOf(value) else value })
      copy.initialValues = initialValues?.let { HashMap(it) }
    }
    copy.stateHandler = null
    copy.heldEvents = LinkedHashSet()
    return copy
  }

  /** Whether a value with logged changes differs from the initial state. */
  open fun isChanged(): Boolean = synchronized(values) {
    properties.any { (name, property) -> property.logChanges && readValue(name, property.defaultValue) != initialValue(name, property) }
  }

  private fun initialValue(name: String, property: ImglySettings.ValueImp<*>): Any? {
    val initial = initialValues
    return if (initial != null && initial.containsKey(name)) initial[name] else property.defaultValue
  }

  open fun isRevertible(): Boolean = true

  open fun canReset(): Boolean = isChanged()

  /** Sets every value back to its initial value (its default before [saveInitialState]). */
  open fun reset() {
    val entries = synchronized(values) { properties.map { (name, property) -> name to initialValue(name, property) } }
    for ((name, value) in entries) writeValue(name, if (properties[name]?.revertStrategy == RevertStrategy.CLONE_REVERT) cloneOf(value) else value)
  }

  /** Called before a document is applied; each subclass clears its own values. */
  open fun stateReset() {}

  open val isSerializeEnabled: Boolean
    get() = true

  open val isDeathFeature: Boolean
    get() = false

  open val reloadInitialStateOnStart: Boolean
    get() = false

  open fun isFeatureEnabled(feature: Feature?): Boolean = feature == null || hasFeature(feature)

  open fun isFeatureEnabled(): Boolean = true

  fun isFeatureSupported(feature: Feature): Boolean = hasFeature(feature)

  fun isFeatureDisabled(feature: Feature): Boolean = !hasFeature(feature)

  /** Takes the current values as the initial state, the baseline of [isChanged] and [reset]. */
  fun saveInitialState() {
    synchronized(values) {
      initialValues = HashMap(properties.keys.associateWith { name ->
        val value = readValue(name, properties[name]!!.defaultValue)
        if (properties[name]!!.revertStrategy == RevertStrategy.CLONE_REVERT) cloneOf(value) else value
      })
    }
  }

  /** Captures the values whose strategy is not NONE. */
  fun createSaveState(): SaveState {
    val captured = synchronized(values) {
      properties.filterValues { it.revertStrategy != RevertStrategy.NONE }.mapValues { (name, property) ->
        val value = readValue(name, property.defaultValue)
        when (property.revertStrategy) {
          RevertStrategy.CLONE_REVERT -> cloneOf(value)
          RevertStrategy.REVERTIBLE_INTERFACE -> (value as RevertibleField?)?.createSavedState()
          else -> value
        }
      }
    }
    return SaveState(captured).also { onSaveState(it) }
  }

  /** Puts the captured values back and sends their events. */
  open fun restoreSaveState(saveState: SaveState) {
    for ((name, saved) in saveState.values) {
      val property = synchronized(values) { properties[name] } ?: continue
      when (property.revertStrategy) {
        RevertStrategy.CLONE_REVERT -> writeValue(name, cloneOf(saved))
        RevertStrategy.REVERTIBLE_INTERFACE -> {
          (readValue(name, property.defaultValue) as RevertibleField?)?.revertState(saved)
          property.triggers.forEach { dispatchEvent(it) }
        }
        else -> writeValue(name, saved)
      }
    }
    onSaveState(saveState)
  }

  /** Called when a snapshot is taken from or applied to these settings. */
  open fun onSaveState(saveState: SaveState) {}

  private fun cloneOf(value: Any?): Any? = value?.let { it.javaClass.getMethod("clone").invoke(it) }
}
