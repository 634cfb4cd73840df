package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import features.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import kotlin.reflect.KProperty

/**
 * Base of the settings models. Their values are delegated properties: each delegate registers
 * with the instance under its property name and keeps no value itself.
 */
abstract class ImglySettings @JvmOverloads constructor(parcel: Parcel? = null) : Settings<ImglySettings>(parcel) {

  /**
   * A settings value: its default, its boxed type (null when a Parcel cannot hold it), how it
   * reverts, whether its changes count for [isChanged], the events a write sends, and the feature
   * without which it stays at its default.
   */
  open class ValueImp<T>(
    val defaultValue: T,
    val type: Class<*>?,
    val revertStrategy: RevertStrategy,
    val logChanges: Boolean = true,
    val triggers: Array<String> = emptyArray(),
    val feature: Feature? = null,
    unused1: Any? = null, unused2: Any? = null, unused3: Any? = null, unused4: Any? = null
  ) {
    operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>): ValueImp<T> {
      thisRef.register(property.name, this)
      return this
    }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: ImglySettings, property: KProperty<*>): T =
      if (feature != null && !thisRef.isFeatureEnabled(feature)) defaultValue else thisRef.readValue(property.name, defaultValue) as T

    operator fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: Any?) {
      if (feature == null || thisRef.isFeatureEnabled(feature)) thisRef.writeValue(property.name, value)
    }
  }

  open class ValueImpl<T>(
    defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, logChanges: Boolean = true, triggers: Array<String> = emptyArray(),
    feature: Feature? = null, unused1: Any? = null, unused2: Any? = null, unused3: Any? = null, unused4: Any? = null
  ) : ValueImp<T>(defaultValue, type, revertStrategy, logChanges, triggers, feature)

  open class SettingsValue<T>(
    defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, logChanges: Boolean = true, triggers: Array<String> = emptyArray(),
    feature: Feature? = null, unused1: Any? = null, unused2: Any? = null, unused3: Any? = null, unused4: Any? = null
  ) : ValueImp<T>(defaultValue, type, revertStrategy, logChanges, triggers, feature)

  open class ConfiguredProperty<T>(
    defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, logChanges: Boolean = true, triggers: Array<String> = emptyArray(),
    feature: Feature? = null, unused1: Any? = null, unused2: Any? = null, unused3: Any? = null, unused4: Any? = null
  ) : ValueImp<T>(defaultValue, type, revertStrategy, logChanges, triggers, feature) {
    constructor(defaultValue: T, revertStrategy: RevertStrategy, logChanges: Boolean = true, keyPath: Array<String> = emptyArray()) :
      this(defaultValue, null, revertStrategy, logChanges, keyPath)
  }
}
