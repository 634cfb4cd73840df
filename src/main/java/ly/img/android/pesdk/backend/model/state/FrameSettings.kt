/*
 * Tracks which frame asset is applied, together with its scale, opacity and the group it belongs
 * to. When the crop aspect changes, it swaps the frame for a sibling from the same group.
 * Assigning frameConfig copies scale and group from the asset, while updateFrameForTransform
 * replaces only the stored asset and keeps the group, so later swaps search the same family. Scale
 * and opacity carry their own triggers, and asset changes are announced as
 * FrameSettings.FRAME_CONFIG. The preview scale comes from a static value shared by every
 * instance.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.FrameAsset
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import features.Feature

/** Settings of the frame tool. */
open class FrameSettings : AbsLayerSettings {

    private val frameConfigSetting = ConfiguredProperty<FrameAsset>(
        defaultValue = FrameAsset.NONE,
        type = FrameAsset::class.java,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private val groupIdSetting = ConfiguredProperty(
        defaultValue = -1,
        type = Int::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
    )

    private val frameScaleSetting = ConfiguredProperty<Float>(
        defaultValue = 0f,
        type = Float::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
        triggers = arrayOf("FrameSettings.FRAME_SCALE"),
    )

    private val frameOpacitySetting = ConfiguredProperty<Float>(
        defaultValue = 1f,
        type = Float::class.javaObjectType,
        revertStrategy = RevertStrategy.PRIMITIVE,
        triggers = arrayOf("FrameSettings.FRAME_OPACITY"),
    )

    private var frameConfigValue: FrameAsset by frameConfigSetting
    /**
     * Starts at -1 until an asset supplies a group id through the frameConfig setter. This value
     * is also returned as the hash code.
     */
    private var groupId: Int by groupIdSetting
    var frameScale: Float by frameScaleSetting
    var frameOpacity: Float by frameOpacitySetting

    var frameConfig: FrameAsset
        get() = frameConfigValue
        set(value) {
            frameConfigValue = value
            // Take over the relative scale and the group of the new frame.
            frameScale = value.getRelativeScale()
            groupId = value.getGroupId()
            notifyChange("FrameSettings.FRAME_CONFIG")
        }

    fun updateFrameForTransform(transformSettings: TransformSettings, config: AssetConfig) {
        val targetAspect = transformSettings.resolveAspect
        // Nothing happens when no frame is set or when the current frame already fits the resolved
        // aspect.
        if (!frameConfigValue.isNone() && !frameConfigValue.matchesAspect(transformSettings.resolveAspect)) {
            val frameConfigList = config.getAssetList(FrameAsset::class.java)
            // Prefers a frame from the same group that matches the new aspect. For example, a
            // group 3 frame for 1:1 is swapped for the group 3 entry that matches 16:9. Otherwise
            // the first asset in the list is taken, and first() throws NoSuchElementException when
            // the list is empty.
            val findByAspect = frameConfigList
                .firstOrNull {
                    it.getGroupId() == groupId && it.matchesAspect(targetAspect)
                }
                ?: frameConfigList.first()

            // Writes the backing value directly, so frameScale and groupId keep their current
            // values.
            frameConfigValue = findByAspect
            notifyChange("FrameSettings.FRAME_CONFIG")
        }
    }

    /**
     * previewScale is a mutable static, so changing it alters getPreferredScale for every
     * FrameSettings at once.
     */
    companion object {
        /**
         * Scale returned by [getPreferredScale].
         */
        @JvmField
        var previewScale = 1.1f

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel): FrameSettings {
                return FrameSettings(source)
            }

            override fun newArray(size: Int): Array<FrameSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor()

    constructor(parcel: Parcel) : super(parcel)

    override fun onStateHandlerAttached(stateHandler: StateHandler) {
        super.onStateHandlerAttached(stateHandler)
        markDirty()
    }

    override fun createLayer(): FrameLayer = FrameLayer(settingsHandler, this)

    override fun getToolName(): String = "imgly_tool_frame"

    override fun getSettingsId(): Int? {
        return 0
    }

    override fun needsSaving(): Boolean = true

    final override fun isFeatureActive(): Boolean = isFeatureSupported(Feature.FRAME)

    override fun resetIfInactive() {
        super.resetIfInactive()

        if (!isFeatureActive()) {
            frameOpacity = 1f
            frameScale = 0f
            // Resets the backing value directly, bypassing the frameConfig setter, so groupId is
            // not changed here.
            frameConfigValue = FrameAsset.NONE
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two instances of the same class are equal when frame, scale, opacity and group match;
        // the group is also the hash code.
        if (javaClass != other?.javaClass) return false
        other as FrameSettings

        return frameConfigValue == other.frameConfigValue && frameScale == other.frameScale &&
            frameOpacity == other.frameOpacity && groupId == other.groupId
    }

    override fun hashCode(): Int {
        return groupId
    }

    override fun getPreferredScale(): Float {
        return previewScale
    }
}
