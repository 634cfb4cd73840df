package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The base of the settings that own a canvas layer. The layer is created on first use, for the
 * render chain that draws the layer list.
 */
abstract class AbsLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  private var layerValue: Layer? = null

  /** The canvas layer of these settings, created by [createLayer] once. */
  val layer: Layer
    @Synchronized get() = layerValue ?: createLayer().also { layerValue = it }

  val settingsHandler: StateHandler?
    get() = stateHandler

  val stateModel: StateHandler
    get() = stateHandler!!

  abstract fun createLayer(): Layer

  open fun getToolName(): String? = null

  open fun getSettingsId(): Int? = null

  open fun needsSaving(): Boolean = false

  open fun isFeatureActive(): Boolean = true

  open fun isSupported(): Boolean = true

  open fun resetIfInactive() {}

  open fun getPreferredScale(): Float = 1f

  open val translateContract: Float
    get() = 0f

  open fun getLayerPriority(): Int? = null

  open fun getDefaultFontSize(): Int? = null

  open fun shouldPersist(): Boolean = false

  open val aspectRatio: Float
    get() = 1f

  open val isResizable: Boolean
    get() = true

  /** Asks for a new preview frame, as this layer looks different now. */
  fun markDirty() {
    dispatchEvent("LayerListSettings.PREVIEW_DIRTY")
  }

  /** Called once the settings are attached; layers with nothing to load keep their values. */
  fun read() {}

  /** A copy gets its own layer. */
  override fun clone(): Any = (super.clone() as AbsLayerSettings).also { it.layerValue = null }
}
