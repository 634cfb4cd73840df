package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import features.Feature
import ly.img.android.pesdk.backend.model.StateModelProvider
import ly.img.android.pesdk.backend.model.state.AssetConfig
import sdk.Edition
import kotlin.reflect.KClass

/**
 * The state models of one editor, made for one product [edition]: one instance per class,
 * created on first use. It is built before the editor exists and handed to it as a Parcel.
 */
open class SettingsList(val edition: Edition) : Parcelable, StateModelProvider {

  private val models = LinkedHashMap<Class<*>, ImglyState>()

  protected constructor(parcel: Parcel) : this(Edition.valueOf(parcel.readString()!!)) {
    repeat(parcel.readInt()) { put(parcel.readParcelable<ImglySettings>(javaClass.classLoader)!!) }
  }

  internal fun put(settings: ImglySettings) = synchronized(models) {
    settings.settingsContainer = this
    models[settings.javaClass] = settings
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : ImglyState> getSettingsModel(type: Class<T>): T = synchronized(models) {
    models.getOrPut(type) { create(type).also { it.settingsContainer = this } } as T
  }

  inline fun <reified T : ImglyState> getSettingsModel(): T = getSettingsModel(T::class.java)

  val config: AssetConfig
    get() = getSettingsModel(AssetConfig::class.java)

  override fun <T : ImglyState> getModel(kClass: KClass<T>): T = getSettingsModel(kClass.java)

  internal fun findModel(type: Class<*>): ImglyState? = synchronized(models) { models[type] }

  internal fun models(): List<ImglyState> = synchronized(models) { models.values.toList() }

  /** The licence check: whether [edition] holds the feature. */
  override fun hasFeature(feature: Feature): Boolean = edition.hasFeature(feature)

  /** A handler of its own, made on first use, for layers made before the editor exists. */
  override val stateHandler: StateHandler by lazy { StateHandler(null, this) }

  override fun resetModel(clazz: Class<*>) {
    (getSettingsModel(clazz.asSubclass(ImglyState::class.java)) as? Settings<*>)?.stateReset()
  }

  private fun <T> create(type: Class<T>): T {
    val constructor = try {
      type.getDeclaredConstructor()
    } catch (e: NoSuchMethodException) {
      type.getDeclaredConstructor(Parcel::class.java)
    }
    constructor.isAccessible = true
    return if (constructor.parameterCount == 0) constructor.newInstance() else constructor.newInstance(null)
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    val settings = models().filterIsInstance<ImglySettings>()
    dest.writeString(edition.name)
    dest.writeInt(settings.size)
    settings.forEach { dest.writeParcelable(it, flags) }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<SettingsList> {
      override fun createFromParcel(source: Parcel) = SettingsList(source)
      override fun newArray(size: Int) = arrayOfNulls<SettingsList>(size)
    }
  }
}
