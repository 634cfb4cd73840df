/*
 * Keeps the transform tool's state as persisted settings properties: a crop rectangle relative to
 * the image, a rotation split into quarter turns plus a fine offset, a horizontal flip, and the
 * chosen crop aspect with its mask options. Every mutator clears a cached pixel-space crop
 * rectangle and dispatches a TransformSettings event. Readers rebuild that rectangle on demand by
 * scaling the relative rect to image pixels, forcing it to the aspect and fitting it inside the
 * rotated image. onImageLoaded must run once the source size is known. Three fair read-write locks
 * guard the image bounds, the rotation pair and the cache.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import geometry.PooledRectF
import geometry.RelativeRectFast
import geometry.TransformMatrix
import jy.ImageTransformation
import assets.CropAspectAsset
import features.Feature
import ly.img.android.pesdk.backend.layer.TransformLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

open class TransformSettings : AbsLayerSettings {
    // In steps of 90°
    protected var orientationRotationValue: Int by ImglySettings.ConfiguredProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Null means no aspect was chosen, so resolveAspect picks one from the current crop size.
     */
    private var aspect: CropAspectAsset? by ImglySettings.ConfiguredProperty<CropAspectAsset?>(
        null,
        CropAspectAsset::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * -1.0 marks an unset ratio, so getAspectRatio falls back to the source size. setOrientation
     * inverts it, and 1.0 / -1.0 is still -1.0, so an unset value stays unset.
     */
    private var aspectRationValue: Double by ImglySettings.ConfiguredProperty(
        -1.0,
        Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf<String>(),
        null, null, null, null, null
    )
    private var horizontalFlippedValue: Boolean by ImglySettings.ConfiguredProperty(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * This is true only after applyAspect received a non-free aspect. setOrientation uses it to
     * choose between swapping the crop freely and looking for an inverse aspect asset.
     */
    private var hasFixedAspect: Boolean by ImglySettings.ConfiguredProperty(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Fine rotation in degrees on top of the quarter-turn step. The rotation setter keeps it
     * within ±45, but changeOrientationOffset stores any value as given.
     */
    private var orientationOffset: Float by ImglySettings.ConfiguredProperty(
        0f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * The crop in fractions of the image, starting at the full image. setCropRect and
     * fitRelativeCropRect update this object in place, while applyCropRectLimits and resetAspect
     * reassign it.
     */
    private var currentRelativeCropRect: RelativeRectFast by ImglySettings.ConfiguredProperty(
        RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0),
        RelativeRectFast::class.java,
        RevertStrategy.CLONE_REVERT,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The crop in image pixels after aspect and rotation fitting. It is only read while
     * multiRectCacheValid is true, and every state change clears that flag.
     */
    private val cachedMultiRect = PooledRectF.permanent(0f, 0f, 0f, 0f)
    private val multiRectCacheValid = AtomicBoolean(false)
    /**
     * Empty until onImageLoaded runs or getImageRect fills it from LoadState.
     */
    private val imageRect = Rect()
    private val screenRect = RectF()
    /**
     * The smallest allowed crop side as a fraction of the image, set in onImageLoaded.
     */
    private var minimumCropScale = 0.0

    /**
     * When this is non-null, resolveAspect skips auto-matching and picks between the two forced
     * assets by the crop's orientation.
     */
    private val forcePortraitCrop: CropAspectAsset? by ImglySettings.ConfiguredProperty<CropAspectAsset?>(
        null,
        CropAspectAsset::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    private val forceLandscapeCrop: CropAspectAsset? by ImglySettings.ConfiguredProperty<CropAspectAsset?>(
        null,
        CropAspectAsset::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * A scratch matrix that fitCropRectToImage overwrites on every call.
     */
    private val transformation = TransformMatrix.permanent()

    /**
     * Fair locks hand access to waiting threads in arrival order.
     */
    private val cropLock = ReentrantReadWriteLock(true)
    private val rotationLock = ReentrantReadWriteLock(true)
    private val multiRectLock = ReentrantReadWriteLock(true)

    /**
     * These four crop mask values are copied from the aspect in applyAspect. resetAll clears the
     * enabled and export flags.
     */
    private var isCropMaskEnabled: Boolean by ImglySettings.ConfiguredProperty(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    private var shouldExportWithCropMask: Boolean by ImglySettings.ConfiguredProperty(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    var cropMaskColor: Int by ImglySettings.ConfiguredProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
        private set
    private var cropMaskCornerRadius: Float by ImglySettings.ConfiguredProperty(
        0.5f,
        Float::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Dispatching here lets listeners read the initial crop rect right away.
     */
    constructor() : super() {
        dispatchEvent("TransformSettings.CROP_RECT")
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        dispatchEvent("TransformSettings.CROP_RECT")
    }

    /**
     * Reads the mutable companion field, so a change there affects every instance.
     */
    override fun getPreferredScale(): Float = DEFAULT_SCALE

    override fun getSettingsId(): Int? = 48

    override fun getToolName(): String = "imgly_tool_transform"

    /**
     * A crop equal to the full image, an offset within 0.001°, a null or free aspect, no quarter
     * turn and no flip together count as unchanged.
     */
    override fun isChanged(): Boolean =
        !currentRelativeCropRect.isFull(0.0, 0.0, 1.0, 1.0) ||
                abs(orientationOffset) > 0.001f ||
                !(aspect?.isFreeAspect != false) ||
                orientationRotationValue != 0 ||
                horizontalFlippedValue

    override fun needsSaving(): Boolean = true

    final override fun isFeatureEnabled(): Boolean {
        return hasFeature(Feature.TRANSFORM)
    }

    override fun createLayer() = TransformLayer(stateModel)

    override fun onStateHandlerAttached(stateHandler: StateHandler) {
        super.onStateHandlerAttached(stateHandler)
    }

    /**
     * The reset runs only when the transform feature is not enabled.
     */
    override fun resetIfInactive() {
        super.resetIfInactive()
        if (!isFeatureEnabled()) {
            resetAll()
        }
    }

    /**
     * Fills the bounds from the source size on first use, under the crop write lock, so later
     * readers see a non-empty rect.
     */
    private fun getImageRect(): Rect {
        if (imageRect.isEmpty) {
            // read image size from load settings
            cropLock.write {
                val size = getStateModel(LoadState::class.java).sourceSize
                imageRect.set(0, 0, size.width, size.height)
            }
        }
        return imageRect
    }

    /**
     * Update the cropRect. The cropRect is the current visible area based on the image position.
     *
     * @param transformation The current transformation needed to convert the internal space to screen space
     * @param screenRect     The current position of the position of the image on the screen
     */
    open fun updateCropRectForScreen(transformation: TransformMatrix, screenRect: PooledRectF) {
        // The screen rect is copied into a field first, because the transform below modifies the
        // rect it is given.
        this.screenRect.set(screenRect)
        transformation.copy()
            .apply {
                transformRect(this@TransformSettings.screenRect, true)
                recycle()
            }
        cropLock.read {
            // Converts the rect, mapped back from screen space above, into fractions of the image,
            // writing into the stored relative rect.
            currentRelativeCropRect.setFromPixelRect(getImageRect(), this@TransformSettings.screenRect)
        }
        applyCropRectLimits(currentRelativeCropRect)
    }

    open fun getOrientationRotation() = orientationRotationValue

    /**
     * A stored -1.0 falls back to the source image's own aspect.
     */
    open fun getAspectRatio(): Double =
        if (aspectRationValue != -1.0) aspectRationValue else getStateModel(LoadState::class.java).sourceSize.aspect()

    val resolveAspect: CropAspectAsset
        get() {
            var resolved = aspect
            if (resolved == null) {
                val assetConfig: AssetConfig = getStateModel(AssetConfig::class.java)
                val loadSettings: LoadState = getStateModel(LoadState::class.java)
                // Measures the current crop in image pixels. A side of 1 px or less falls back to
                // the source size.
                val checkRect = currentRelativeCropRect
                    .multiply(PooledRectF.obtain(), getImageRect())
                val w = if (checkRect.getRealWidth() > 1.0) // Size on Editor is the crop Area
                    checkRect.getRealWidth() else loadSettings.sourceSize.width.toFloat() // Size on Editor is original Image size

                val h = if (checkRect.getRealHeight() > 1.0) // Size on Editor is the crop Area
                    checkRect.getRealHeight() else loadSettings.sourceSize.height.toFloat() // Size on Editor is original Image size
                checkRect.recycle()
                if (h != 0f && w != 0f) {
                    if (forcePortraitCrop == null) {
                        // Auto matching System.
                        var min = Float.MAX_VALUE
                        val ratio = w / h
                        // The first free aspect wins at once and ends the loop. Otherwise the
                        // asset whose value is closest to w/h wins; for example, a 1600x900 crop
                        // has a ratio of 1.778 and picks a 16:9 asset over 4:3 or 1:1.
                        for (item in assetConfig.getAssetIterator(CropAspectAsset::class.java)) {
                            val delta = abs(item.value - ratio)
                            if (item.isFreeAspect) {
                                resolved = item
                                break
                            }
                            if (min > delta) {
                                resolved = item
                                min = delta
                            }
                        }
                    } else if (w / h < 1f) {
                        // Force Portrait or Landscape
                        resolved = forcePortraitCrop
                    } else {
                        resolved = forceLandscapeCrop
                    }
                    // Reached when the asset config has no crop aspects or the forced asset is
                    // null.
                    if (resolved == null) {
                        throw IllegalArgumentException("No CropAspectAsset found, please define one.")
                    }
                } else {
                    // A zero-sized crop or source cannot give a ratio, so free crop is used.
                    resolved = CropAspectAsset.FREE_CROP
                }
            }
            return resolved
        }

    open fun setOrientation(orientation: Int) {
        // Only a change between even and odd quarter turns (for example 0 to 90) swaps width and
        // height. A change from 90 to 270 goes to the else branch and keeps the crop.
        if (orientationRotationValue % 180 != orientation % 180) {
            val multiRect = getMultiRect()
            // Swaps the pixel crop's width and height around its centre.
            multiRect.set(
                multiRect.centerX() - multiRect.height() / 2f,
                multiRect.centerY() - multiRect.width() / 2f,
                multiRect.centerX() + multiRect.height() / 2f,
                multiRect.centerY() + multiRect.width() / 2f
            )
            // With a free aspect, the swapped crop is stored and the ratio is inverted, so 4:3
            // (1.333) becomes 0.75.
            if (!hasFixedAspect) {
                setCropRect(multiRect)
                aspectRationValue = 1.0 / aspectRationValue
                orientationRotationValue = orientation
                multiRectCacheValid.set(false)
                dispatchEvent("TransformSettings.ROTATION")
                dispatchEvent("TransformSettings.ORIENTATION")
                dispatchEvent("TransformSettings.CROP_RECT_TRANSLATE")
            } else {
                val restoreScale = 1.0 / aspectRationValue
                var applyNew = false
                // Looks for an asset matching the inverse ratio within 0.01. The loop does not
                // break, so the last match wins. If nothing matches, the crop and aspect stay as
                // they are and only the orientation changes.
                for (aspectAsset in requireState(AssetConfig::class.java).getAssetIterator(
                    CropAspectAsset::class.java
                )) {
                    if (abs(aspectAsset.value.toDouble() - restoreScale) < 0.01) {
                        aspect = aspectAsset
                        aspectRationValue = aspectAsset.value.toDouble()
                        applyNew = true
                    }
                }
                orientationRotationValue = orientation
                multiRectCacheValid.set(false)

                dispatchEvent("TransformSettings.ROTATION")
                dispatchEvent("TransformSettings.ORIENTATION")

                if (applyNew) {
                    setCropRect(multiRect)
                    multiRectCacheValid.set(false)
                    dispatchEvent("TransformSettings.CROP_RECT_TRANSLATE")
                    dispatchEvent("TransformSettings.ASPECT")
                }
            }
            // getMultiRect hands out a pooled rect, which is returned here.
            multiRect.recycle()
        } else {
            orientationRotationValue = orientation
            multiRectCacheValid.set(false)
            dispatchEvent("TransformSettings.ROTATION")
            dispatchEvent("TransformSettings.ORIENTATION")
        }
    }

    /**
     * If either side is below the minimum, the rect grows around its centre and keeps its ratio
     * until the shorter side equals the minimum. For example, with a minimum of 0.02, a 0.01x0.005
     * rect (ratio 2) becomes 0.04x0.02. It then stores the rect, clears the cache and dispatches
     * an event whether or not the rect changed.
     */
    fun applyCropRectLimits(cropRect: RelativeRectFast) {
        val min = minimumCropScale

        if (cropRect.width() < min || cropRect.height() < min) {
            val ratio = cropRect.width() / cropRect.height()
            val height: Double
            val width: Double
            if (ratio > 1) {
                width = ratio * min
                height = min
            } else {
                width = min
                height = min / ratio
            }

            cropRect.set(
                cropRect.centerX() - width / 2.0,
                cropRect.centerY() - height / 2.0,
                cropRect.centerX() + width / 2.0,
                cropRect.centerY() + height / 2.0
            )
        }

        currentRelativeCropRect = cropRect
        multiRectCacheValid.set(false)
        dispatchEvent("TransformSettings.CROP_RECT_TRANSLATE")
    }

    /**
     * Restoring replaces the properties the cache was built from.
     */
    override fun restoreSaveState(saveState: Settings.SaveState) {
        super.restoreSaveState(saveState)
        multiRectCacheValid.set(false)
    }

    open fun notifyCropRectChanged() {
        dispatchEvent("TransformSettings.CROP_RECT")
    }

    /**
     * Returns a copy of the multiRect that determines the current crop area.
     * Use [TransformSettings.getTransformedCropRect] if you needs a Rect for your current image.
     *
     * @return A copy of the multiRect
     */
    open fun getMultiRect(): PooledRectF {
        // The caller receives a pooled rect and must recycle it, as setOrientation and
        // getTransformation do.
        return getCachedMultiRect(PooledRectF.obtain())
    }

    fun getCurrentOrientationOffset() = orientationOffset

    fun changeOrientationOffset(orientationOffset: Float) {
        // The offset is written under the rotation lock, the same lock the rotation getter reads
        // under.
        rotationLock.write {
            this.orientationOffset = orientationOffset
            multiRectCacheValid.set(false)
        }
        dispatchEvent("TransformSettings.ROTATION")
        dispatchEvent("TransformSettings.ORIENTATION_OFFSET")
    }

    /**
     * Use this to set the new CropRect.
     * The CropRect defines the crop area in the image in px
     *
     * @param cropRect The new crop rect
     */
    open fun setCropRect(cropRect: PooledRectF) {
        // Converts the pixel rect into fractions of the image by writing into the stored relative
        // rect, then applies the minimum size.
        val tempRect = currentRelativeCropRect
        cropLock.read {
            tempRect.setFromPixelRect(getImageRect(), cropRect)
        }
        applyCropRectLimits(tempRect)
    }

    /**
     * Fits the crop for the given bounds and writes the result back as the relative rect. This
     * stores the aspect and rotation adjustments instead of applying them on each read.
     */
    open fun fitRelativeCropRect(imageRect: Rect): RelativeRectFast {
        val multiRect = transformMultiRect(PooledRectF.obtain(), imageRect)
        val relativeRect = currentRelativeCropRect
        relativeRect.setFromPixelRect(imageRect, multiRect)
        applyCropRectLimits(relativeRect)
        multiRect.recycle()
        multiRectCacheValid.set(false)
        return relativeRect
    }

    open fun isFixedAspect() = hasFixedAspect

    open fun hasAspectMismatch(): Boolean {
        val currentAspect = aspect ?: resolveAspect
        // The fitted rect is used because it already reflects the aspect and rotation limits.
        val rect = transformMultiRect(PooledRectF.obtain(), getImageRect())
        val ratio = rect.width() / rect.height()
        rect.recycle()
        val delta = abs(currentAspect.value - ratio)
        // A free aspect never mismatches. Otherwise the tolerance is 0.01 in ratio units.
        return !currentAspect.isFreeAspect && delta > 0.01
    }

    /**
     * Fills the caller's rect from the cache under the read lock when the cache is valid and
     * non-empty. Otherwise it takes the write lock and recomputes.
     */
    open fun getCachedMultiRect(multiRect: PooledRectF): PooledRectF {
        multiRectLock.read {
            if (multiRectCacheValid.get() && !cachedMultiRect.isEmpty) {
                multiRect.setFrom(cachedMultiRect)
                return multiRect
            }
        }

        multiRectLock.write {
            // compareAndSet marks the cache valid before recomputing. A thread that waited for the
            // write lock after another thread rebuilt the cache finds the flag already true and
            // takes the copy branch.
            if (multiRectCacheValid.compareAndSet(false, true) || cachedMultiRect.isEmpty) {
                cropLock.read {
                    transformMultiRect(multiRect, getImageRect())
                        .let() {
                            cachedMultiRect.setFrom(it)
                        }
                    multiRectCacheValid.set(true)
                }
            } else {
                multiRect.setFrom(cachedMultiRect)
            }
        }
        return multiRect
    }

    /**
     * Scales the relative rect to pixels, then fits it to the aspect and the rotated image.
     */
    open fun transformMultiRect(multiRect: PooledRectF, imageRect: Rect): PooledRectF {
        currentRelativeCropRect.multiply(multiRect, imageRect)
        fitCropRectToImage(multiRect, imageRect)
        return multiRect
    }

    // Fits the crop rect to the current aspect and keeps it inside the rotated image.
    private fun fitCropRectToImage(cropRect: PooledRectF, imageRect: Rect) {
        var width = cropRect.width().toDouble()
        var height = cropRect.height().toDouble()
        var ratio = width / height
        val currentAspect = resolveAspect
        var changed = false
        // A fixed aspect shrinks one side. If the aspect is wider than the crop, the height
        // shrinks; for example, a 1000x1000 crop with a 16:9 aspect gets a height of 1000 / 1.778
        // ≈ 562.5. If the aspect is narrower, the width shrinks instead.
        if (!currentAspect.isFreeAspect) {
            val aspectValue = currentAspect.value.toDouble()
            if (ratio != aspectValue) {
                if (aspectValue >= ratio) {
                    height = width / aspectValue
                    changed = true
                } else if (aspectValue < ratio) {
                    width = height * aspectValue
                    changed = true
                }
                ratio = aspectValue
            }
        }

        // The size fitRectInside returns for the rotated copy is an upper bound. The side that
        // would exceed it is clamped, and the other side follows the ratio.
        val rotatedRect = PooledRectF.obtain(cropRect)
        transformation.setRotate(rotation, cropRect.centerX(), cropRect.centerY())
        transformation.fitRectInside(rotatedRect, imageRect, true)
        val fitWidth = rotatedRect.width().toDouble()
        val fitHeight = rotatedRect.height().toDouble()
        val fitRatio = fitWidth / fitHeight
        if (ratio >= fitRatio && width > fitWidth) {
            height = fitWidth / ratio
            width = fitWidth
            changed = true
        } else if (ratio <= fitRatio && height > fitHeight) {
            width = fitHeight * ratio
            height = fitHeight
            changed = true
        }

        // The size changes about the current centre, so only the extent changes and not the
        // position.
        if (changed) {
            val halfWidth = width / 2.0
            val halfHeight = height / 2.0
            cropRect.set(
                (cropRect.centerX() - halfWidth).toFloat(),
                (cropRect.centerY() - halfHeight).toFloat(),
                (cropRect.centerX() + halfWidth).toFloat(),
                (cropRect.centerY() + halfHeight).toFloat()
            )
        }

        // Rotates a copy of the resized crop, limits it to the image bounds, and moves the crop's
        // centre to the centre of the limited rect. This pulls a crop that sticks out back inside
        // the image.
        rotatedRect.setFrom(cropRect)
        transformation.setRotate(rotation, rotatedRect.centerX(), rotatedRect.centerY())
        transformation.mapRect(rotatedRect)
        rotatedRect.limitTo(imageRect)
        cropRect.setCenter(rotatedRect.centerX(), rotatedRect.centerY())
        rotatedRect.recycle()
    }

    open fun onImageLoaded(loadState: LoadState) {
        val size = loadState.sourceSize
        // Sets the image bounds before applyAspect, because resolveAspect and the cache rebuild
        // read them.
        cropLock.write {
            getImageRect().set(0, 0, size.width, size.height)
            multiRectCacheValid.set(false)
        }

        applyAspect(resolveAspect)
        // 64 px over the shorter side, capped at 1. A 4000x3000 image gives about 0.0213, and a
        // 50x50 image gives 1.28, which is capped to 1.0.
        minimumCropScale = (64.0 / min(size.width, size.height)).coerceAtMost(1.0)
        saveInitialState()
    }

    /**
     * Applies the given aspect and its crop mask settings.
     */
    @Synchronized
    open fun applyAspect(aspect: CropAspectAsset): TransformSettings {
        this.aspect = aspect
        if (aspect.isFreeAspect) {
            hasFixedAspect = false
        } else {
            hasFixedAspect = true
            aspect.value?.let {
                aspectRationValue = it.toDouble()
            } ?: run {
                aspectRationValue = -1.0
            }
        }
        multiRectCacheValid.set(false)
        cropMaskColor = aspect.cropMaskColor
        cropMaskCornerRadius = aspect.cropMaskCornerRadius
        shouldExportWithCropMask = aspect.shouldExportWithCropMask()
        isCropMaskEnabled = aspect.isCropMaskEnabled
        dispatchEvent("TransformSettings.ASPECT")
        return this
    }

    /**
     * Steps a quarter turn counter-clockwise (0 to 270). When the image is mirrored, it steps the
     * other way (0 to 90) so the turn looks the same on screen. An unexpected value maps to 0.
     */
    open fun rotateLeft() {
        var rotation = getOrientationRotation()
        if (isHorizontalFlipped) {
            rotation = when (rotation) {
                0 -> 90
                90 -> 180
                180 -> 270
                270 -> 0
                else -> 0
            }
        } else {
            rotation = when (rotation) {
                0 -> 270
                90 -> 0
                180 -> 90
                270 -> 180
                else -> 0
            }
        }
        setOrientation(rotation)
    }

    /** The transformation from image to stage coordinates, pooled: the caller recycles it. */
    fun obtainImageTransformation(): ImageTransformation = ImageTransformation.obtain().also {
        val transformation = getTransformation()
        it.set(transformation)
        transformation.recycle()
    }

    /** Writes the crop rect, in stage coordinates (the multi rect is already turned), into [into] and returns it. */
    fun getCropRect(into: PooledRectF): PooledRectF = getCachedMultiRect(into)

    /**
     * Rotates about the crop centre, then mirrors about the same centre if the image is flipped.
     * The matrix comes from the pool and belongs to the caller.
     */
    open fun getTransformation(): TransformMatrix {
        val multiRect = getMultiRect()
        val centerX = multiRect.centerX()
        val centerY = multiRect.centerY()
        multiRect.recycle()
        val matrix = TransformMatrix.obtain()
        matrix.setRotate(rotation, centerX, centerY)

        if (isHorizontalFlipped) {
            matrix.postScale(-1f, 1f, centerX, centerY)
        }
        return matrix
    }

    open fun getTransformedCropRect(transformation: TransformMatrix): PooledRectF {
        return cropLock.read {
            transformCropRectWithImage(
                PooledRectF.obtain(),
                transformation,
                getImageRect()
            )
        }
    }

    /**
     * Assigns a new full rect rather than mutating the shared one.
     */
    open fun resetAspect() {
        aspect = null
        aspectRationValue = -1.0
        hasFixedAspect = false
        currentRelativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)
        multiRectCacheValid.set(false)
        dispatchEvent("TransformSettings.ASPECT")
        dispatchEvent("TransformSettings.CROP_RECT")
    }

    open fun resetOrientation() {
        // The rotation setter already sets the quarter turns to 0. setOrientation(0) then sees
        // equal parity and does not swap the crop.
        rotation = 0f
        isHorizontalFlipped = false
        setOrientation(0)
    }

    open fun resetAll() {
        isCropMaskEnabled = false
        shouldExportWithCropMask = false
        // Resetting the orientation first means the swap logic sees the old aspect. resetAspect
        // then replaces the crop anyway.
        resetOrientation()
        resetAspect()
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Transforms the given RectF into the crop rectangle in screen space.
     * If you like to transform a point into crop space then use this function to get the crop rect
     * first and use it to project a point into the crop rect.
     *
     * @param cropRect        Output RectF of the crop rect
     * @param transformation The current Matrix transformation to convert the CropRect into screen
     * @return The crop rect transformed into screen space.
     */
    open fun transformCropRect(
        cropRect: PooledRectF,
        transformation: TransformMatrix
    ): PooledRectF {
        return cropLock.read {
            transformCropRectWithImage(cropRect, transformation, getImageRect())
        }
    }

    /**
     * Takes no lock itself. getTransformedCropRect and transformCropRect call it under the crop
     * read lock.
     */
    open fun transformCropRectWithImage(
        cropRect: PooledRectF,
        transformation: TransformMatrix, imageRect: Rect
    ): PooledRectF {
        transformMultiRect(cropRect, imageRect)
        // now convert into screen space
        transformation.transformRect(cropRect, false)
        return cropRect
    }

    /**
     * The sum is shifted into [0, 360) for inputs above -360. For example, 270 + (-30) gives 240,
     * and 0 + (-10) gives 350.
     */
    var rotation: Float
        get() = (rotationLock.read { orientationRotationValue + orientationOffset } + 360f) % 360
        set(newRotation) {
            rotationLock.write {
                // Rounds to the nearest quarter turn and keeps the remainder as the offset. For
                // example, 100 becomes 90 plus 10, -100 becomes -90 plus -10, and 135 rounds to
                // 180 plus -45.
                orientationRotationValue = (newRotation % 360 / 90.0).roundToInt() * 90
                orientationOffset = newRotation - orientationRotationValue
                multiRectCacheValid.set(false)
            }
            dispatchEvent("TransformSettings.ROTATION")
        }

    var isHorizontalFlipped: Boolean
        get() = horizontalFlippedValue
        set(horizontalFlipped) {
            // Clears the cache because the flip is part of the state the rectangles depend on.
            horizontalFlippedValue = horizontalFlipped
            multiRectCacheValid.set(false)
            dispatchEvent("TransformSettings.HORIZONTAL_FLIP")
        }

    open fun toggleHorizontalFlip() {
        isHorizontalFlipped = !isHorizontalFlipped
    }

    companion object {
        /**
         * A mutable static, so changing it affects every instance's preferredScale.
         */
        @JvmField
        var DEFAULT_SCALE = 1.25f

        /**
         * Restores instances through the protected parcel constructor, which dispatches CROP_RECT
         * like the default one.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel): TransformSettings {
                return TransformSettings(source)
            }

            override fun newArray(size: Int): Array<TransformSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
