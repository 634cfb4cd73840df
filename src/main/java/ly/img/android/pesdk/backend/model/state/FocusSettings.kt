/*
 * Holds the focus tool's position, angle, inner and outer radius, blur intensity and mode as
 * reverting configured properties, and derives clamped radii for rendering. Geometry can only be
 * written as one unit through setFocusGeometry, which fires the position and gradient radius
 * events once all five values are stored. Intensity and mode carry their own triggers.
 * getFocusGradientRadius builds on getFocusRadius, so the outer edge sits past the clamped inner
 * radius by at least intensity / 20. The settings create a FocusLayer, which needs an attached
 * settings handler, and are restored from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import features.Feature

/** Settings of the focus tool. */
open class FocusSettings : AbsLayerSettings {
    /**
     * Shapes the focus effect can take; NO_FOCUS is the default mode.
     */
    enum class FocusMode {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    private val focusAngleSetting = ConfiguredProperty<Float>(
        defaultValue = 0.0f,
        type = Float::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private val focusXSetting = ConfiguredProperty<Double>(
        defaultValue = 0.5,
        type = Double::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private val focusYSetting = ConfiguredProperty<Double>(
        defaultValue = 0.5,
        type = Double::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private val focusInnerRadiusSetting = ConfiguredProperty<Double>(
        defaultValue = 0.25,
        type = Double::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private val focusOuterRadiusSetting = ConfiguredProperty<Double>(
        defaultValue = 0.5,
        type = Double::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private var focusOuterRadiusValue: Double by focusOuterRadiusSetting
    /**
     * The geometry setters are private, so outside code changes position, angle and radii only
     * through setFocusGeometry, which sends both notifications together.
     */
    var focusY: Double by focusYSetting
        private set
    var focusAngle: Float by focusAngleSetting
        private set

    constructor()
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Besides its own trigger, intensity also widens the gradient computed in
     * getFocusGradientRadius.
     */
    var intensity: Float by ConfiguredProperty(
        defaultValue = 0.5f,
        type = Float::class.javaObjectType,
        triggers = arrayOf("FocusSettings.INTENSITY"),
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    var focusMode: FocusMode by ConfiguredProperty(
        defaultValue = FocusMode.NO_FOCUS,
        type = FocusMode::class.java,
        triggers = arrayOf("FocusSettings.MODE"),
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private var focusInnerRadiusValue: Double by focusInnerRadiusSetting
    var focusX: Double by focusXSetting
        private set

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel): FocusSettings {
                return FocusSettings(source)
            }

            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }

        /**
         * Lower bound that getFocusRadius applies to the stored inner radius.
         */
        private const val minRadius: Double = 0.01
    }

    fun getFocusGradientRadius(): Double {
        val innerRadius = getFocusRadius()
        val outerRadius = focusOuterRadiusValue

        // The Float intensity is divided by 20 and widened to Double. With intensity 0.5 this adds
        // 0.025, so an inner radius of 0.25 gives a midpoint of 0.275.
        val radiusMidPoint = innerRadius + intensity / 20

        // The stored outer radius is clamped to the range from the midpoint to 2.5. With the
        // defaults, 0.5 stays 0.5, while a stored 0.2 rises to 0.275. coerceIn throws
        // IllegalArgumentException if the midpoint ever exceeds 2.5.
        return outerRadius.coerceIn(radiusMidPoint, 2.5)
    }

    fun getFocusRadius(): Double {
        // A stored 0.005 returns 0.01 and a stored 2.0 returns 1.5. The stored value itself is
        // left unchanged.
        return focusInnerRadiusValue.coerceIn(minRadius, 1.5)
    }

    fun setFocusGeometry(
        focusX: Double,
        focusY: Double,
        focusAngle: Float,
        focusInnerRadius: Double,
        focusOuterRadius: Double,
    ): FocusSettings = apply {
        this.focusX = focusX
        this.focusY = focusY
        this.focusAngle = focusAngle
        focusInnerRadiusValue = focusInnerRadius
        focusOuterRadiusValue = focusOuterRadius
        // Both events fire only after every field is written, so listeners never see a
        // half-updated shape.
        notifyChange("FocusSettings.POSITION")
        notifyChange("FocusSettings.GRADIENT_RADIUS")
    }

    /**
     * The !! throws NullPointerException when no settings handler is attached yet.
     */
    override fun createLayer(): Layer = FocusLayer(stateHandler = settingsHandler!!)

    override fun getToolName(): String? {
        return null
    }

    override fun getSettingsId(): Int? {
        return 0
    }

    final override fun isFeatureActive(): Boolean {
        return isFeatureSupported(Feature.FOCUS)
    }

    override fun resetIfInactive() {
        super.resetIfInactive()

        if (!isFeatureActive()) {
            focusX = 0.5
            focusY = 0.5
            focusMode = FocusMode.NO_FOCUS
            intensity = 0.5f
            focusAngle = 0.0f
            focusInnerRadiusValue = 0.25
            focusOuterRadiusValue = 0.5
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun needsSaving(): Boolean = true
}
