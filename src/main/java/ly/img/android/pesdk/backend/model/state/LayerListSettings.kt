package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField
import ly.img.android.pesdk.backend.model.state.manager.Settings
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * The canvas layers in drawing order (the last one is on top), the selected layer and the
 * watermark drawn above them all. The render chain reads the list under the read lock.
 */
open class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  private val lock = ReentrantReadWriteLock()

  /** A history step keeps the order and each layer's own values; undo puts both back. */
  private val layers by ConfiguredProperty(LayerList(), RevertStrategy.REVERTIBLE_INTERFACE, keyPath = arrayOf("LayerListSettings.LAYER_LIST"))

  @Volatile
  private var selectedLayer: AbsLayerSettings? = null

  val layerSettingsList: List<AbsLayerSettings>
    get() = layers

  fun acquireReadLock() = lock.readLock().lock()

  fun releaseReadLock() = lock.readLock().unlock()

  /** The watermark drawn above every layer. */
  fun watermarkSettings(): WatermarkSettings = getStateModel(WatermarkSettings::class.java)

  /** Adds the layer on top; a layer already in the list stays where it is. */
  fun addLayer(layer: AbsLayerSettings) {
    val added = lock.write { !layers.contains(layer) && layers.add(layer) }
    if (added) dispatchEvent("LayerListSettings.LAYER_LIST")
  }

  fun removeLayer(layer: AbsLayerSettings) {
    if (lock.write { layers.remove(layer) }) {
      if (selectedLayer === layer) selectLayer(null)
      dispatchEvent("LayerListSettings.LAYER_LIST")
    }
  }

  /** Adds a copy of the layer on top and selects it. */
  fun duplicateLayer(layer: AbsLayerSettings) {
    val copy = layer.clone() as AbsLayerSettings
    copy.stateHandler = stateHandler
    addLayer(copy)
    selectLayer(copy)
  }

  fun bringToFront(layer: AbsLayerSettings) {
    val moved = lock.write { layers.lastOrNull() !== layer && layers.remove(layer) && layers.add(layer) }
    if (moved) dispatchEvent("LayerListSettings.LAYER_LIST")
  }

  fun selectLayer(layer: AbsLayerSettings?) {
    selectedLayer = layer
    dispatchEvent("LayerListSettings.SELECTED_LAYER")
  }

  fun getSelectedLayer(): AbsLayerSettings? = selectedLayer

  /** A layer that is not in the list (or none) cannot be edited. */
  fun isLocked(layer: AbsLayerSettings?): Boolean = layer == null || lock.read { !layers.contains(layer) }

  fun isTopLayer(layer: AbsLayerSettings?): Boolean = layer != null && lock.read { layers.lastOrNull() === layer }

  /** Any layer in the list changes the image. */
  override fun isChanged(): Boolean = layers.isNotEmpty() || super.isChanged()

  override fun restoreSaveState(saveState: Settings.SaveState) {
    lock.write { super.restoreSaveState(saveState) }
    if (selectedLayer?.let { !layers.contains(it) } == true) selectLayer(null)
  }

  /** The layers, which make and restore their own history steps. */
  class LayerList() : ArrayList<AbsLayerSettings>(), RevertibleField, Parcelable {

    private constructor(parcel: Parcel) : this() {
      parcel.readList(this, LayerList::class.java.classLoader)
    }

    override fun createSavedState(): Any = map { it to it.createSaveState() }

    override fun revertState(savedState: Any?) {
      @Suppress("UNCHECKED_CAST")
      val saved = savedState as List<Pair<AbsLayerSettings, Settings.SaveState>>
      clear()
      saved.forEach { (layer, state) ->
        layer.restoreSaveState(state)
        add(layer)
      }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(this)

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<LayerList> {
        override fun createFromParcel(source: Parcel) = LayerList(source)
        override fun newArray(size: Int) = arrayOfNulls<LayerList>(size)
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<LayerListSettings> {
      override fun createFromParcel(source: Parcel) = LayerListSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<LayerListSettings>(size)
    }
  }
}
