/*
 * Holds the brush size, hardness and an optional color, plus the Painting that collects strokes,
 * and creates a BrushLayer to draw them. The color is stored as nullable: null means none was set,
 * and getBrushColor then returns noColorValue. getBrushParameters bundles these values.
 * Serialization and reset depend on the BRUSH feature being enabled. canReset inspects the paint
 * chunks under their lock, and onAttached calls read() after the parent attach.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import brush.BrushParameters
import brush.Painting
import features.Feature
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This state stores the informations about the "Brush" tool.
 */
open class BrushSettings : AbsLayerSettings {
  /**
   * Defaults are 0.05 for size and 0.5 for hardness, which stateReset restores. Changes are not
   * logged.
   */
  private val brushSizeDelegate = ConfiguredProperty(
    0.05f,
    RevertStrategy.NONE,
    logChanges = false,
    keyPath = arrayOf("BrushSettings.SIZE")
  )
  /** The brush size */
  var brushSize by brushSizeDelegate

  private val brushHardnessDelegate = ConfiguredProperty(
    0.5f,
    RevertStrategy.NONE,
    logChanges = false,
    keyPath = arrayOf("BrushSettings.HARDNESS")
  )
  /** The brush hardness */
  var brushHardness by brushHardnessDelegate

  /**
   * Null is the "no color set" state that hasBrushColor checks.
   */
  private val brushColorValueDelegate = ConfiguredProperty<Int?>(
    null,
    RevertStrategy.NONE,
    logChanges = false,
    keyPath = arrayOf("BrushSettings.COLOR")
  )
  private var brushColorValue by brushColorValueDelegate

  /**
   * Uses REVERTIBLE_INTERFACE, so reverting is left to the Painting itself.
   */
  private val paintingDelegate = ConfiguredProperty(
    Painting(),
    RevertStrategy.REVERTIBLE_INTERFACE
  )
  /**
   * The reference to the current [Painting], for ongoing and final paintings.
   *
   * @see Painting
   */
  var painting by paintingDelegate
    /**
     * Only this class can replace the Painting.
     */
    private set

  /**
   * This constructor exist only to generate the Parcelable support.
   * Use the no parameter constructor in instead
   */
  @Suppress("UNUSED")
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * A public constructor without parameters.
   * With this constructor, the BrushSettings will configured with all default values.
   */
  @Suppress("UNUSED")
  constructor() : super() {
    // The no-argument constructor assigns a fresh Painting instead of keeping the default the
    // delegate was built with.
    painting = Painting()
  }


  /** @suppress */
  override val reloadInitialStateOnStart: Boolean
    get() = true

  /**
   * Creates a new BrushLayer for this to draw the painting that is stored inside this settingsClass.
   * @see [AbsLayerSettings.createLayer]
   */
  override fun createLayer(): Layer = BrushLayer(getStateHandler()!!, this)

  /**
   * @suppress
   */
  override fun stateReset() {
    // The reset clears the color to null and recycles the existing Painting rather than replacing
    // it.
    super.stateReset()
    if (isSerializeEnabled) {
      brushSize = 0.05f
      brushHardness = 0.5f
      brushColorValue = null
      painting.recycle()
    }
  }

  /** @suppress */
  override fun onAttached(stateHandler: StateHandler) {
    super.onAttached(stateHandler)
    // read() runs only after the parent has attached the state handler.
    read()
  }

  /** @suppress */
  override val translateContract: Float
    get() = 1f

  /** @suppress */
  override fun getToolName() = "imgly_tool_brush"

  /** @suppress */
  override fun getLayerPriority(): Int? = 2

  fun setBrushColor(value: Int) {
    brushColorValue = value
  }

  open fun hasBrushColor(): Boolean {
    return brushColorValue != null
  }

  fun getBrushColor(): Int {
    // A null color yields noColorValue. A set value such as Color.RED is returned unchanged.
    return if (brushColorValue == null) noColorValue else brushColorValue!!
  }

  /** Returns true, if there are currently paint chunks inside the [Painting]. */
  override fun canReset(): Boolean {
    val paintChunks = painting.paintChunks
    // The lock is held only while reading the size, and the finally block releases it even if that
    // read throws.
    paintChunks.lock()
    try {
      return paintChunks.size > 0
    } finally {
      paintChunks.unlock()
    }
  }

  /** @suppress */
  final override val isSerializeEnabled: Boolean
    get() = isFeatureEnabled(Feature.BRUSH)

  /**
   * Getting a [BrushParameters] that contains the brush settings.
   *
   * @see BrushParameters
   */
  fun getBrushParameters() = BrushParameters(brushSize, brushHardness, getBrushColor())

  /** @suppress */
  override fun clone(): Any {
    return super.clone()
  }


  /**
   * noColorValue inverts the bits of Color.TRANSPARENT, so it never equals transparent. It is a
   * var, so changing it changes what getBrushColor returns for an unset color.
   */
  companion object {
    /** This prevents any real color is the noColor. */
    @JvmField
    var noColorValue = Color.TRANSPARENT.inv() // not transparent

    /** Standard Java field for [Parcelable] */
    @Suppress("unused")
    @JvmField
    val CREATOR = object : Parcelable.Creator<BrushSettings> {
      // Restores through the protected parcel constructor.
      override fun createFromParcel(source: Parcel) = BrushSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<BrushSettings>(size)
    }
  }
}
