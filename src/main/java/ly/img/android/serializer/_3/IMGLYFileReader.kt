/*
 * Rebuilds editor state from a serialized editing document. Each public readJson overload parses
 * its input with IMGLYJsonReader and passes the raw map to one of two private load functions. A
 * load maps the document into a PESDKFile, optionally resets models and sets the load source, then
 * runs the per-operation parsers through applyChanges in a fixed order.
 * parseTransformationAndOrientation fills cropToImageCordMatrix, cropScaleValue, cropRotationValue
 * and cropIsHorizontalFlipped, which the focus, brush, text and sticker readers later use to turn
 * crop-relative positions and sizes into image ones. In synchronized mode the reader registers
 * event callbacks on a StateHandler and steps loadSync, transformSync and frameRenderedSync so the
 * source load, crop update and preview render follow the parse; reuseLock serializes whole loads
 * because all of this state lives in instance fields.
 */
package ly.img.android.serializer._3

import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt
import geometry.PooledRectF
import geometry.RelativeRectFast
import geometry.TransformMatrix
import assets.AudioTrackAsset
import assets.BlendModeNone
import assets.CropAspectAsset
import assets.FontFileSource
import assets.StickerConfig
import assets.TextAttributes
import assets.SemVersion
import assets.FrameAsset
import assets.BlendModeAsset
import textdesign.TextDesignAsset
import brush.PaintChunk
import brush.BrushParameters
import features.Feature
import filter.FilterModel
import ly.img.android.pesdk.backend.model.StateModelProvider
import time.TimeConversion
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.utils.ItemList
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import org.json.JSONException

/**
 * settingsList receives every parsed value. One instance can serve several loads, since each load
 * first overwrites the per-load fields below.
 */
class IMGLYFileReader(private val settingsList: StateModelProvider) {


    /**
     * Total rotation in degrees: 90° orientation steps plus the straighten angle, negated when the
     * crop ends mirrored. Set by parseTransformationAndOrientation and read by toImageDegrees for
     * layer rotations.
     */
    private var cropRotationValue: Float =  0f
    /**
     * Horizontal mirroring left after both file flips are folded into the orientation. Layer flips
     * are XORed with it, so a layer flipped in the file on a mirrored crop ends up unflipped.
     */
    private var cropIsHorizontalFlipped: Boolean = false
    /**
     * Shorter crop side divided by the image side it lies along, so 1.0 means uncropped. For a
     * 1000×500 image with relative crop 0.5×0.5, cropWidth 500 is not below cropHeight 250, so the
     * scale is 250 / 500 = 0.5. Blur, brush, sticker and text sizes are multiplied by it.
     */
    private var cropScaleValue: Double = 1.0

    /**
     * Accepted difference on either side when a crop ratio is matched against a CropAspectAsset.
     * With the default 0.01, a ratio of 1.005 matches a 1.0 asset.
     */
    var aspectTolerance = 0.01f

    /**
     * Asset registry that resolves the identifiers in the file. parseAssets also adds custom
     * stickers to this model.
     */
    private val config = settingsList.getModel(AssetConfig::class)
    /**
     * Maps unit crop coordinates (0..1 across the crop) to image-relative coordinates. It is
     * rebuilt on every load in parseTransformationAndOrientation and must be ready before any
     * focus or layer point is mapped.
     */
    private val cropToImageCordMatrix = TransformMatrix.permanent()

    /**
     * Set by parseFile at the start of each load. Any parser that runs before parseFile throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var file: PESDKFile
    /**
     * File version, raised to 3.5.0 for some iOS files. It is passed to every findAsset call so
     * identifiers resolve against the right version.
     */
    private lateinit var semVersion: SemVersion
    /**
     * Source size in pixels as a rect, filled by loadImageInfo before any parser reads it.
     */
    private lateinit var imageRect: PooledRectF
    /**
     * Width divided by height of the source. X coordinates are multiplied by it so that distances
     * and angles are computed in equal units on both axes.
     */
    private var imageAspect: Double = 1.0

    /**
     * Held for the whole of a load, so concurrent readJson calls on the same instance run one
     * after another instead of mixing file, crop and sync state.
     */
    private val reuseLock = ReentrantLock()

    /**
     * The order is required. loadImageInfo must come first for imageRect and imageAspect.
     * parseAssets must precede layer parsing so custom stickers can be found. The transform step
     * must precede focus and layers because they read the crop matrix, scale and rotation it sets.
     */
    private fun applyChanges() {
        loadImageInfo()
        parseAssets()
        parseTransformationAndOrientation()
        parseAdjustments()
        parseFilter()
        parseAudio()
        parseLayer()
        parseFocus()
        parseTrim()
        parseBackgroundRemoval()
    }

    /**
     * Rejects synchronized mode unless settingsList is a StateHandler, because the callbacks and
     * the StateHandler casts need one. It also throws IllegalArgumentException when
     * ThreadUtils.isUiThread() returns true. Unsynchronized loads pass with no checks.
     */
    private fun checkArguments(synchronizedResult: Boolean) {
        if (synchronizedResult) {
            if (settingsList !is StateHandler)
                throw IllegalArgumentException("Loading synchronization is only possible with a StateHandler")
            if (ThreadUtils.isUiThread())
                throw IllegalArgumentException("Loading synchronization is only allowed on the MainThread")
        }
    }

    /**
     * Loads with a caller-given source Uri. If a source was already set, all models are reset
     * first, so values missing from the file do not carry over from an earlier edit. In
     * synchronized mode it then waits for a preview frame, records the loaded state as the history
     * start on the main thread and removes its callbacks.
     */
    private fun load(fileMap: Map<String, Any?>?, newSource: Uri, synchronizedResult: Boolean = false) {
        reuseLock.withLock {
            // Must run before startSyncLoad, which casts settingsList to StateHandler without a
            // check.
            checkArguments(synchronizedResult)

            // Callbacks are registered before any model changes, so events raised by the reset and
            // the parsers reach them.
            if (synchronizedResult) startSyncLoad()

            // file and semVersion have to exist before reset and applyChanges read them.
            parseFile(fileMap)
            val loadSettings = settingsList.getModel(LoadSettings::class)

            if (loadSettings.source != null) {
                // Clears every edited model. TransformSettings and LayerListSettings are required
                // here; the rest are skipped when their classes are missing.
                reset()

                if (synchronizedResult) {
                    // Steps transformSync after the reset, before the new crop values are applied.
                    transformSync.release()
                    transformSync.block()
                }
            }

            // Compared before the new source is assigned. Loading with the same Uri, or any
            // unsynchronized load, gives false, and loadSync is then not released.
            val imageChanged = synchronizedResult && loadSettings.source != newSource
            loadSettings.source = newSource

            // Releases loadSync only for a real source change; otherwise the source preload event
            // releases it through onLoadReady.
            if (imageChanged) loadSync.release()

            // Runs every operation parser against the new file and source.
            applyChanges()

            if (synchronizedResult) {
                // Runs after the last model change, then waitForFrame renders one preview frame
                // before the history is reset.
                transformSync.release()
                waitForFrame()
                // Reset the history so that the loaded state becomes its starting point.
                ThreadUtils.syncWithMainThread {
                    settingsList.getModel(HistoryState::class).apply {
                        // Drops undo entries that belong to the state before the load.
                        clear()

                        // Classes that are not available at runtime are left out.
                        val stateClasses = listOf(
                            try { TransformSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { ColorAdjustmentSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { FilterSettings::class.java } catch (e: NoClassDefFoundError) { null },

                            try { AudioOverlaySettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { BackgroundRemovalSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { TrimSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { LayerListSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { FocusSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { OverlaySettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { FrameSettings::class.java } catch (e: NoClassDefFoundError) { null },
                            try { BrushSettings::class.java } catch (e: NoClassDefFoundError) { null }
                        ).filterNotNull()
                        // The spread passes the filtered classes as varargs, with 0 as the first
                        // argument, so only models whose classes loaded are recorded.
                        saveState(0, *stateClasses.toTypedArray())
                    }
                }

                // Only startSyncLoad adds these callbacks, so they are removed only in
                // synchronized mode.
                unregisterEventCallbacks()
            }
        }
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: File, loadSourceFromFile: Boolean = false) {
        val json = IMGLYJsonReader.readJson(input, loadSourceFromFile)
        load(json, loadSourceFromFile)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: File, source: Uri, synchronizedResult: Boolean = settingsList is StateHandler) {
        // false is passed because the source comes from the source argument, not from the
        // document.
        val json = IMGLYJsonReader.readJson(input, false)
        load(json, source, synchronizedResult)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: InputStream, loadSourceFromFile: Boolean = false) {
        val json = IMGLYJsonReader.readJson(input, loadSourceFromFile)
        load(json, loadSourceFromFile)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: InputStream, source: Uri, synchronizedResult: Boolean = settingsList is StateHandler) {
        val json = IMGLYJsonReader.readJson(input, false)
        load(json, source, synchronizedResult)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: Reader, loadSourceFromFile: Boolean = false) {
        val json = IMGLYJsonReader.readJson(input, loadSourceFromFile)
        load(json, loadSourceFromFile)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: Reader, source: Uri, synchronizedResult: Boolean = settingsList is StateHandler) {
        val json = IMGLYJsonReader.readJson(input, false)
        load(json, source, synchronizedResult)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: ByteArray, loadSourceFromFile: Boolean = false) {
        val json = IMGLYJsonReader.readJson(input, loadSourceFromFile)
        load(json, loadSourceFromFile)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: ByteArray, source: Uri, synchronizedResult: Boolean = settingsList is StateHandler) {
        val json = IMGLYJsonReader.readJson(input, false)
        load(json, source, synchronizedResult)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: String, loadSourceFromFile: Boolean = false) {
        val json = IMGLYJsonReader.readJson(input, loadSourceFromFile)
        load(json, loadSourceFromFile)
    }

    @JvmOverloads
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class, JSONException::class)
    fun readJson(input: String, source: Uri, synchronizedResult: Boolean = settingsList is StateHandler) {
        val json = IMGLYJsonReader.readJson(input, false)
        load(json, source, synchronizedResult)
    }


    /**
     * Load path that takes its source from the document. The readJson callers use the defaults, so
     * it runs unsynchronized with no reset, and the history is never touched. The source changes
     * only when loadSourceFromFile is set and the document carries image data.
     */
    private fun load(fileMap: Map<String, Any?>?, loadSourceFromFile: Boolean, synchronizedResult: Boolean = false, resetSettings: Boolean = false) {
        reuseLock.withLock {
            checkArguments(synchronizedResult)


            if (synchronizedResult) startSyncLoad()

            parseFile(fileMap)

            val loadSettings = settingsList.getModel(LoadSettings::class)

            // A reset needs both the flag and an existing source; with the defaults, models keep
            // values the file does not mention.
            if (resetSettings && loadSettings.source != null) {
                reset()

                if (synchronizedResult) {
                    transformSync.release()
                    transformSync.block()
                }
            }

            if (loadSourceFromFile) {
                // If image or data is null, the current source stays and loadSync is not released.
                file.image?.data?.let { data ->
                    val newUri = UriUtils.fromString(data)
                    // Assigned before applyChanges, so loadImageInfo reads the size of the new
                    // source.
                    loadSettings.source = newUri
                    if (synchronizedResult) loadSync.release()
                }
            }

            // Runs the parsers in the fixed order given in applyChanges.
            applyChanges()

            if (synchronizedResult) {
                // Same ending as the Uri-based load, but without the history reset.
                transformSync.release()
                waitForFrame()
                unregisterEventCallbacks()
            }
        }
    }


    /**
     * Calls loadSourceInfo first so that sourceSize reflects the current source. A 4000×3000
     * source gives imageRect 0,0,4000,3000 and imageAspect ≈ 1.333.
     */
    private fun loadImageInfo() {
        val loadState = settingsList.getModel(LoadSettings::class).getStateModel(LoadState::class)
        loadState.loadSourceInfo()
        imageRect = PooledRectF.obtain(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
        imageAspect = imageRect.aspect
    }


    /**
     * Copies each adjustment present in the file; absent keys leave the model value unchanged. A
     * NoClassDefFoundError, raised when the adjustment module is absent at runtime, skips the
     * whole operation.
     */
    private fun parseAdjustments() {

        try {

            file.getOperation(PESDKFileAdjustmentsOperation::class)?.let { op ->
                val jsonAdjustments = op.options
                @Suppress("RemoveExplicitTypeArguments")
                settingsList.getModel(ColorAdjustmentSettings::class).let { save ->

                    jsonAdjustments.gamma?.let {
                        // Positive gamma is added to 1, negative gamma is halved first. So 0.4
                        // gives 1.4 and -0.4 gives 0.8.
                        save.gamma = 1f + if (it > 0) it else it * 0.5f
                    }

                    jsonAdjustments.whites?.let {
                        save.whites = it
                    }

                    jsonAdjustments.blacks?.let {
                        save.blacks = it
                    }

                    jsonAdjustments.temperature?.let {
                        save.temperature = it
                    }

                    jsonAdjustments.clarity?.let {
                        save.clarity = it
                    }

                    jsonAdjustments.shadows?.let {
                        save.shadow = it
                    }

                    jsonAdjustments.contrast?.let {
                        // Positive contrast is doubled and negative contrast is passed unchanged.
                        // So 0.3 gives 0.6 and -0.3 stays -0.3.
                        save.contrast = if (it > 0) it * 2 else it
                    }

                    jsonAdjustments.exposure?.let {
                        save.exposure = it
                    }

                    jsonAdjustments.highlights?.let {
                        save.highlight = it
                    }

                    jsonAdjustments.saturation?.let {
                        save.saturation = it
                    }

                    jsonAdjustments.brightness?.let {
                        save.brightness = it
                    }

                    jsonAdjustments.sharpness?.let {
                        save.sharpness = it
                    }

                }
            }

        } catch (e: NoClassDefFoundError) {
            // Logs the error and continues with the next parser.
            e.printStackTrace()
        }

    }


    /**
     * Runs only with Feature.ALLOW_CUSTOM_ASSET. It registers stickers from the document's asset
     * library in AssetConfig so that later readStickerSprite lookups can find them, and offers
     * them as UI items.
     */
    private fun parseAssets() {
        if (settingsList.hasFeature(Feature.ALLOW_CUSTOM_ASSET)) {
            val config = settingsList.getModel(AssetConfig::class)
            file.assetLibrary?.assets?.stickers?.let { stickers ->
                val stickerList = ItemList<StickerConfig>()
                // The label lets continue skip to the next sticker from inside the elvis
                // expression.
                loop@ for (stickerDataFile in stickers) {

                    // Stickers without raster data are skipped entirely.
                    val rasterData = stickerDataFile.raster
                            ?: continue@loop
                    StickerConfig.create(stickerDataFile.identifier, rasterData.data).let { stickerConfig ->
                        stickerList.add(stickerConfig)
                        // Registration happens per sticker, before the UI step, so assets still
                        // exist when the UI config class is missing.
                        config.addAssets(stickerConfig)
                    }

                }

                // When UiConfigSticker is unavailable, the assets stay registered but no items are
                // added, and the error is dropped silently.
                try {
                    settingsList.getModel(UiConfigSticker::class).let { save ->
                        for (stickerConfig in stickerList) {
                            save.addItem(StickerItem.createFromAsset(stickerConfig))
                        }
                    }
                } catch (e: NoClassDefFoundError) {
                }
            }
        }
    }

    /**
     * Uses only the first clip of type "audioOverlay". An unknown identifier leaves the current
     * track in place, but the start time is still set. The volume balance is applied even when
     * there is no such clip.
     */
    private fun parseAudio() {

        try {

            file.getOperation(PESDKFileAudioOperation::class)?.let { op ->
                settingsList.getModel(AudioOverlaySettings::class).let { save ->
                    op.options.clips.let { clips ->
                        clips.find { it.type == "audioOverlay" }?.let { audio ->
                            config.getAssetListByKClass(AudioTrackAsset::class).let {
                                // The lookup depends on semVersion, so one identifier can resolve
                                // to different assets across file versions.
                                it.findAsset(audio.options.identifier, semVersion)
                            }?.let {
                                save.audioOverlay = it
                            }

                            // The file's startTime is in seconds, like the trim and layer times.
                            save.startInNanoseconds = TimeConversion.secondsToNanoseconds(audio.options.startTime)

                        }
                    }

                    save.setAudioLevel(op.options.volumeBalance)
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * The mere presence of the operation turns background removal on; its options are never read.
     * When the operation is absent the setting is left as it is.
     */
    private fun parseBackgroundRemoval() {

        try {

            if (file.getOperation(PESDKFileBackgroundRemovalOperation::class) != null) {
                settingsList.getModel(BackgroundRemovalSettings::class).let { save ->
                    save.removeBackground = true
                }
            }

        } catch (e: NoClassDefFoundError) {
        }

    }

    /**
     * Turns the raw map, possibly null, into a PESDKFile through FileMapper and stores its version
     * for asset lookups.
     */
    private fun parseFile(fileMap: Map<String, Any?>?) {
        this.file = FileMapper.readFrom(fileMap ?: emptyMap())
        semVersion = file.version

        // meta may be null; then no platform normalization happens. For example, an iOS 3.2.0 file
        // is read as 3.5.0, while iOS 3.5.0 and an Android 3.2.0 file keep their versions.
        val platform = file.meta?.platform
        if (platform == PESDKFileMeta.Platform.IOS) {
            val iosFix = SemVersion(3, 1, 1)
            val normVersion = SemVersion(3, 5, 0)
            // iOS files from 3.1.1 up to before 3.5.0 are read as 3.5.0.
            if (semVersion >= iosFix && semVersion < normVersion) {
                semVersion = normVersion
            }
        }
    }

    /**
     * Resolves the filter identifier against semVersion. An unknown identifier keeps the current
     * filter, but the intensity is still applied.
     */
    private fun parseFilter() {

        try {

            file.getOperation(PESDKFileFilterOperation::class)?.let { op ->
                op.options.let { options ->
                    settingsList.getModel(FilterSettings::class).let { save ->
                        config.getAssetListByKClass(FilterModel::class).let {
                            it.findAsset(options.identifier, semVersion)
                        }?.let {
                            save.setFilter(it)
                        }

                        save.setIntensity(options.intensity)
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Dispatches on the type of the focus options. Any other subtype is ignored and leaves focus
     * unchanged.
     */
    private fun parseFocus() {

        try {

            file.getOperation(PESDKFileFocusOperation::class)?.let { op ->
                op.options.let { options ->
                    when (options) {
                        is PESDKFileRadialFocus -> parseRadialFocus(options)
                        is PESDKFileLinearFocus -> parseLinearFocus(options)
                        is PESDKFileMirroredFocus -> parseMirroredFocus(options)
                        is PESDKFileGaussianFocus -> parseGaussianFocus(options)
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Intensity is blurRadius × 20, so 0.5 gives 10. Unlike linear and mirrored focus, it is not
     * scaled by cropScaleValue.
     */
    private fun parseGaussianFocus(focus: PESDKFileGaussianFocus) {
        try {

            focus.options.let { options ->
                settingsList.getModel(FocusSettings::class).apply {
                    focusMode = FocusSettings.FocusMode.GAUSSIAN
                    intensity = (options.blurRadius.toFloat() * 20)
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
    }

    /**
     * Converts sprites in file order and appends each one. The inner catch means a missing module
     * drops only that sprite, not the rest. Brush, frame and overlay return shared singleton
     * models from getModel, while text, text design and stickers create a new layer each time.
     */
    private fun parseLayer() {

        try {

            file.getOperation(PESDKFileSpriteOperation::class)?.let { op ->
                op.options.let { options ->
                    settingsList.getModel(LayerListSettings::class).let { save ->
                        options.sprites.let loop@{ sprites ->
                            for (sprite in sprites) {

                                try {
                                    val layerSettings = when (sprite) {
                                        is PESDKFileTextSprite -> readTextSprite(sprite)
                                        is PESDKFileBrushSprite -> readBrushSprite(sprite)
                                        is PESDKFileFrameSprite -> readFrameSprite(sprite)
                                        is PESDKFileOverlaySprite -> readOverlaySprite(sprite)
                                        is PESDKFileStickerSprite -> readStickerSprite(sprite)
                                        is PESDKFileTextDesignSprite -> readTextDesignSprite(sprite)
                                        else -> null
                                    }

                                    // Null means absent options, an unresolved asset or an
                                    // unsupported sprite type; nothing is added then.
                                    if (layerSettings != null)
                                        save.addLayer(layerSettings)

                                } catch (e: NoClassDefFoundError) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Maps start and end from crop to image coordinates, then scales x by imageAspect before
     * measuring. With aspect 1, start (0.5,0.2) and end (0.5,0.8) give offX 0 and offY 0.6, so
     * atan2 gives 90° and the angle is 180°. The distance is 0.6, giving inner size 0.3 and outer
     * size 0.6, each × cropScaleValue.
     */
    private fun parseLinearFocus(focus: PESDKFileLinearFocus) {

        try {

            focus.options.let { options ->
                val start = options.start.value
                // mapPoints writes the mapped coordinates back into the array it is given.
                cropToImageCordMatrix.mapPoints(start)

                var end = options.end.value
                cropToImageCordMatrix.mapPoints(end)

                val offX = end[0] * imageAspect - start[0] * imageAspect
                val offY = end[1].toDouble() - start[1]

                // The +90° turns the start-to-end direction into the angle passed to
                // setFocusGeometry.
                val angle = Math.toDegrees(atan2(offY, offX)) + 90
                val lineDistance = sqrt(offX * offX + offY * offY)
                settingsList.getModel(FocusSettings::class).let { save ->
                    save.focusMode = FocusSettings.FocusMode.LINEAR
                    // Blur radius is scaled by the crop, so a half-size crop halves the intensity.
                    save.intensity = (options.blurRadius * 20 * cropScaleValue).toFloat()
                    save.setFocusGeometry(
                        start[0].toDouble(),
                        start[1].toDouble(),
                        angle.toFloat(),
                        lineDistance / 2f * cropScaleValue,
                        lineDistance * cropScaleValue
                    )
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Center is the midpoint of the mapped start and end, computed without the aspect scaling. The
     * angle is the start-to-end direction with no offset. Inner size is size and outer size is
     * size + gradientSize, so 0.1 and 0.2 give 0.1 and 0.3, both × cropScaleValue.
     */
    private fun parseMirroredFocus(focus: PESDKFileMirroredFocus) {

        try {

            focus.options.let { options ->
                val start = options.start.value
                cropToImageCordMatrix.mapPoints(start)

                var end = options.end.value
                cropToImageCordMatrix.mapPoints(end)

                val angle = Math.toDegrees(
                    atan2(
                        end[1].toDouble() - start[1],
                        (end[0] * imageAspect - start[0] * imageAspect)
                    )
                ).toFloat()

                val gradientSize = options.size + options.gradientSize

                settingsList.getModel(FocusSettings::class).let { save ->
                    save.focusMode = FocusSettings.FocusMode.MIRRORED
                    save.intensity = (options.blurRadius * 20 * cropScaleValue).toFloat()
                    save.setFocusGeometry(
                        (start[0] + end[0]) / 2.0,
                        (start[1] + end[1]) / 2.0,
                        angle,
                        options.size * cropScaleValue,
                        gradientSize * cropScaleValue
                    )
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Center is the mapped start point, and the distance to end is the inner radius. With aspect
     * 2, start (0.5,0.5) and end (0.6,0.5) give offX 0.2, an angle of 0° and an inner radius of
     * 0.2. A gradientRadius of 0.1 then gives an outer radius of 0.3.
     */
    private fun parseRadialFocus(focus: PESDKFileRadialFocus) {

        try {

            focus.options.let { options ->
                val start = options.start.value
                cropToImageCordMatrix.mapPoints(start)

                var end = options.end.value
                cropToImageCordMatrix.mapPoints(end)

                val offX = end[0] * imageAspect - start[0] * imageAspect
                val offY = end[1].toDouble() - start[1]
                val blurAngle = Math.toDegrees(atan2(offY, offX))
                // The floor of 0.01 keeps the inner radius above zero when start and end coincide.
                val lineDistance = max(sqrt(offX * offX + offY * offY), 0.01)

                val radius = lineDistance + options.gradientRadius.toFloat()

                settingsList.getModel(FocusSettings::class).let { save ->
                    save.focusMode = FocusSettings.FocusMode.RADIAL

                    // Not scaled by cropScaleValue, unlike the radii below.
                    save.intensity = (options.blurRadius.toFloat() * 20)

                    save.setFocusGeometry(
                            start[0].toDouble(),
                            start[1].toDouble(),
                            blurAngle.toFloat(),
                            lineDistance * cropScaleValue,
                            radius * cropScaleValue
                    )
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Writes orientation, flip, straighten angle, crop rect and crop aspect to TransformSettings.
     * It also prepares the shared crop state used by the later parsers. The orientation operation
     * gives 90° steps and flips; the transform operation gives crop corners, a straighten angle in
     * radians and an optional aspect identifier. Without them the defaults are no rotation, no
     * flip and the full image.
     */
    private fun parseTransformationAndOrientation() {

        val op = file.getOperation(PESDKFileTransformOperation::class)
        val orientationOp = file.getOperation(PESDKFileOrientationOperation::class)
        var orientation: Int
        var horizontalFlip: Boolean
        val verticalFlip: Boolean

        settingsList.getModel(TransformSettings::class).let { save ->


            if (orientationOp != null) {
                orientation = orientationOp.options.rotation
                horizontalFlip = orientationOp.options.flipHorizontally
                verticalFlip = orientationOp.options.flipVertically
            } else {
                orientation = 0
                horizontalFlip = false
                verticalFlip = false
            }

            var angleChange = 0f
            val relativeCropRect: RelativeRectFast
            if (op != null) {
                // Radians are turned into degrees and values above 180 are folded down, so 350°
                // becomes -10°.
                op.options.rotation?.let { rot -> angleChange = Math.toDegrees(rot).toFloat() }
                if (angleChange > 180) angleChange -= 360f
                // For 0° or 180° the file corners are used as given.
                if (orientation % 180 == 0) {
                    relativeCropRect = RelativeRectFast(
                            op.options.start.x,
                            op.options.start.y,
                            op.options.end.x,
                            op.options.end.y,
                            imageRect.aspect
                    )
                } else {
                    // For 90° or 270° the crop is turned around its center. The half-width scaled
                    // by aspect becomes the vertical half, and the half-height divided by aspect
                    // becomes the horizontal half. With aspect 2 and a crop of x 0.2..0.6, y
                    // 0.4..0.6, hx = 0.4, hy = 0.05 and the center is (0.4,0.5), giving the rect
                    // 0.35, 0.1, 0.45, 0.9.
                    val hx = (op.options.end.x - op.options.start.x) / 2f * imageAspect
                    val hy = (op.options.end.y - op.options.start.y) / 2f / imageAspect
                    val x = (op.options.end.x + op.options.start.x) / 2f
                    val y = (op.options.end.y + op.options.start.y) / 2f
                    relativeCropRect = RelativeRectFast(
                            x - hy, y - hx, x + hy, y + hx, imageRect.aspect
                    )
                }

            } else {
                // With no transform operation, the rect is the whole image, or for 90° or 270° a
                // rect centered at 0.5 built from the same half-size formulas.
                if (orientation % 180 == 0)
                    relativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0,imageRect.aspect)
                else {
                    val hx = 0.5f
                    val hy = hx / imageAspect

                    @Suppress("UnnecessaryVariable")
                    val left = hx - hy
                    var top = hx - hx * imageAspect

                    @Suppress("UnnecessaryVariable")
                    val right = hx + hy
                    var bottom = hx + hx * imageAspect

                    relativeCropRect = RelativeRectFast(left, top, right, bottom, imageRect.aspect)
                }
            }

            // Both flips equal a half turn; a vertical flip alone is a half turn plus a horizontal flip.
            if (horizontalFlip && verticalFlip) {
                // Orientation can exceed 270 here, for example 270 + 180 = 450. The later % 180
                // checks are unaffected, and setOrientation receives the raw sum.
                orientation += 180
                horizontalFlip = false
            } else if (verticalFlip) {
                orientation += 180
                horizontalFlip = true
            }

            val mirror = horizontalFlip
            cropIsHorizontalFlipped = mirror

            // Stored now and stored again near the end, where mirroring can negate it.
            val rotation = (orientation + angleChange).let {
                cropRotationValue = it
                it
            }

            // Crop size in pixels, used both for the scale factor and for aspect matching.
            val cropWidth = relativeCropRect.width() * imageRect.width()
            val cropHeight = relativeCropRect.height() * imageRect.height()
            // The shorter crop side is divided by the image side it lies along after orientation.
            // At 90° a narrow crop's width is compared with the image height, not its width.
            cropScaleValue = if (cropWidth < cropHeight) {
                cropWidth / if (orientation % 180 == 0) imageRect.width() else imageRect.height()
            } else {
                cropHeight / if (orientation % 180 == 0) imageRect.height() else imageRect.width()
            }

            val cropAspectRatio = cropWidth / cropHeight
            save.isHorizontalFlipped = mirror
            save.setOrientation(orientation)

            save.changeOrientationOffset(angleChange)

            // Applies the relative crop rect to TransformSettings.
            save.applyCropRectLimits(relativeCropRect)

            if (op != null) {
                val identifier = op.options.identifier
                // Without an identifier, the first non-hidden asset within aspectTolerance wins,
                // otherwise FREE_CROP. A ratio of 1.776 matches a 16:9 asset at about 1.7778. A
                // given identifier that is unknown leaves the aspect unchanged.
                if (identifier == null) {
                    val currentAspect = config.getAssetListByKClass(CropAspectAsset::class).find {
                        !it.isHidden && (cropAspectRatio >= it.aspectRatio.toDouble() - aspectTolerance
                                && cropAspectRatio <= it.aspectRatio.toDouble() + aspectTolerance)
                    } ?: CropAspectAsset.FREE_CROP

                    save.applyAspect(currentAspect)
                } else {
                    config.findAssetByKClass(CropAspectAsset::class, identifier)?.let { save.applyAspect(it) }
                }
            }

            // Corners of the unit crop square in order top-left, top-right, bottom-right,
            // bottom-left. In the mirrored case left and right are swapped, so crop x runs
            // backwards.
            val cropSrcCords = if (mirror)
                floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f)
            else
                floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

            // Crop corners in image space, with x scaled by aspect so the rotation below does not
            // skew the rect.
            val cropImageCords = floatArrayOf(
                    (relativeCropRect.left() * imageAspect).toFloat(),
                    relativeCropRect.top().toFloat(),

                    (relativeCropRect.right() * imageAspect).toFloat(),
                    relativeCropRect.top().toFloat(),

                    (relativeCropRect.right() * imageAspect).toFloat(),
                    relativeCropRect.bottom().toFloat(),

                    (relativeCropRect.left() * imageAspect).toFloat(),
                    relativeCropRect.bottom().toFloat()
            )

            cropToImageCordMatrix.reset()
            // Turns the corners about the crop center by the negative total rotation, giving where
            // the rotated crop's corners lie on the image.
            cropToImageCordMatrix.setRotate(-orientation - angleChange,
                    (relativeCropRect.centerX() * imageAspect).toFloat(),
                    relativeCropRect.centerY().toFloat())
            cropToImageCordMatrix.mapPoints(cropImageCords)

            // Removes the aspect scaling again, so the corners are back in relative image
            // coordinates.
            cropImageCords[0] /= imageAspect.toFloat()
            cropImageCords[2] /= imageAspect.toFloat()
            cropImageCords[4] /= imageAspect.toFloat()
            cropImageCords[6] /= imageAspect.toFloat()

            cropToImageCordMatrix.reset()
            // The final mapping takes unit crop coordinates onto the rotated, possibly mirrored
            // crop in relative image coordinates. Every later mapPoints call depends on it.
            cropToImageCordMatrix.setPolyToPoly(cropSrcCords, 0, cropImageCords, 0, 4)

            cropRotationValue = rotation
            // For example, orientation 90, a straighten angle of 10° and a mirror give -100.
            if (mirror) cropRotationValue = -cropRotationValue
        }
    }

    /**
     * Converts start and end from seconds to nanoseconds. A missing value leaves that end of the
     * trim as it is.
     */
    private fun parseTrim() {

        try {

            file.getOperation(PESDKFileTrimOperation::class)?.let { op ->
                op.options.let { options ->
                    settingsList.getModel(TrimSettings::class).let { save ->
                        options.startTime?.let { save.setStartTime(TimeConversion.secondsToNanoseconds(it)) }

                        options.endTime?.let { save.setEndTime(TimeConversion.secondsToNanoseconds(it)) }
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the single brush painting from the file. Existing chunks are cleared first, so only
     * the file's strokes remain. It returns the BrushSettings model as the layer, or null without
     * options.
     */
    private fun readBrushSprite(sprite: PESDKFileBrushSprite): AbsLayerSettings? {

        try {

            return sprite.options?.let { options ->
                settingsList.getModel(BrushSettings::class).let { save ->
                    save.painting.let { painting ->
                        val chunkList = painting.paintChunks
                        chunkList.clear()
                        for (path in options.paths) {
                            val pathPoints = path.points
                            // Points are packed as interleaved x,y pairs, which is the layout
                            // mapPoints expects; a path of 3 points fills 6 floats.
                            val points = FloatArray(pathPoints.size * 2)
                            var index = 0
                            for (point in pathPoints) {
                                points[index++] = point.x.toFloat()
                                points[index++] = point.y.toFloat()
                            }
                            cropToImageCordMatrix.mapPoints(points)

                            // Size is halved and crop-scaled, so size 0.04 at scale 0.5 gives
                            // 0.01.
                            val brushSize = (path.brush.size * cropScaleValue * .5f).toFloat()
                            val brushParams = BrushParameters(
                                    brushSize, path.brush.hardness, path.brush.color.rgba.value
                            )
                            val chunk = PaintChunk(brushParams, points)
                            chunkList.add(chunk)
                        }
                        // Called once after all chunks are added, not once per chunk.
                        chunkList.notifyChanged()
                    }
                    save
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns FrameSettings only when the frame identifier resolves; an unknown frame yields null
     * and no layer. Scale and opacity are applied only when the result of setFrameConfig is
     * non-null.
     */
    private fun readFrameSprite(sprite: PESDKFileFrameSprite): AbsLayerSettings? {

        try {

            return sprite.options?.let { options ->
                settingsList.getModel(FrameSettings::class).let { save ->
                    config.getAssetListByKClass(FrameAsset::class).let {
                        it.findAsset(options.identifier, semVersion)
                    }?.let {
                        save.frameConfig = it
                    }?.let {
                        options.size?.let { save.frameScale = it }

                        options.alpha?.let { save.frameOpacity = it }

                        save
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Intensity is always set. The blend mode comes from looking up options.blendMode as a string.
     * The overlay asset is looked up in the BlendModeNone list, and the model is returned only
     * when that lookup and setBlendModeAsset give non-null results.
     */
    private fun readOverlaySprite(sprite: PESDKFileOverlaySprite): AbsLayerSettings? {

        try {

            return sprite.options?.let { options ->
                settingsList.getModel(OverlaySettings::class).let { save ->
                    save.setIntensity(options.intensity)

                    config.getAssetListByKClass(BlendModeAsset::class).let {
                        it.findAsset(options.blendMode, semVersion)
                    }?.let {
                        save.setBlendMode(it.blendMode)
                    }

                    config.getAssetListByKClass(BlendModeNone::class).let {
                        it.findAsset(options.identifier, semVersion)
                    }?.let {
                        save.setBlendModeAsset(it)
                    }?.let { save }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Creates a new ImageStickerLayerSettings for each sprite; an unknown sticker yields null.
     * Position is mapped to image coordinates, rotation goes through toImageDegrees, and the size
     * is the larger dimension × cropScaleValue.
     */
    private fun readStickerSprite(sprite: PESDKFileStickerSprite): AbsLayerSettings? {

        try {

            return sprite.options?.let { options ->
                config.getAssetListByKClass(StickerConfig::class).let {
                    it.findAsset(options.identifier, semVersion)
                }?.let { sticker ->
                    StateHandler.createLayer(settingsList.stateHandler, ImageStickerLayerSettings::class.java, sticker)
                    .let { save ->
                        val position = options.position.value
                        cropToImageCordMatrix.mapPoints(position)
                        save.placeSticker(position[0], position[1], toImageDegrees(options.rotation).toFloat(), options.dimensions.max * cropScaleValue)

                        @Suppress("IfThenToElvis")
                        options.adjustments?.let { adjust ->
                            save.contrast = if (adjust.contrast > 0) adjust.contrast * 2 else adjust.contrast
                            save.brightness = adjust.brightness
                            save.saturation = adjust.saturation
                        }

                        // The file flip is relative to the crop, so on a mirrored crop an
                        // unflipped sticker must be flipped to look the same.
                        if (options.flipHorizontally xor cropIsHorizontalFlipped)
                            save.flipHorizontal()
                        if (options.flipVertically)
                            save.flipVertical()

                        options.startTime?.let { save.startTimeInNano = (TimeConversion.secondsToNanoseconds(it)) }

                        options.endTime?.let { save.endTimeInNano = (TimeConversion.secondsToNanoseconds(it)) }

                        save.setBackgroundRemoval(options.backgroundRemoval)

                        options.alpha?.let { save.opacity = it }

                        options.tintColor?.let { tint ->
                            val color = tint.rgba.value

                            // An explicit "solid" or "colorized" mode wins. Any other mode falls
                            // back to the asset's tint options, using solid color unless the asset
                            // is a colorized sticker.
                            when (options.tintMode) {
                                "solid" -> save.applySolidColor(color)
                                "colorized" -> save.applyColorizeColor(color)
                                else -> {
                                    when (sticker.tintOptions) {

                                        StickerConfig.TintOptions.COLORIZED_STICKER -> save.applyColorizeColor(color)

                                        else -> save.applySolidColor(color)
                                    }
                                }
                            }
                        }

                        save
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Creates a TextDesignLayerSettings for a resolved text design and places it like a sticker,
     * with width × cropScaleValue as its size. Flips follow the same XOR rule as stickers.
     */
    private fun readTextDesignSprite(sprite: PESDKFileTextDesignSprite): AbsLayerSettings? {

        try {

            return sprite.options?.let { options ->
                config.getAssetListByKClass(TextDesignAsset::class).let {
                    it.findAsset(options.identifier, semVersion)
                }?.let { textDesign ->
                    StateHandler.createLayer(
                            settingsList.stateHandler,
                            TextDesignLayerSettings::class.java, textDesign
                    ).let { save ->
                        val position = options.position.value
                        cropToImageCordMatrix.mapPoints(position)
                        save.placeSticker(
                                position[0].toDouble(), position[1].toDouble(),
                                toImageDegrees(options.rotation).toFloat(), options.width * cropScaleValue
                        )

                        if (options.flipHorizontally xor cropIsHorizontalFlipped)
                            save.flipHorizontal()
                        if (options.flipVertically)
                            save.flipVertical()

                        save.setInverted(options.inverted)

                        save.text = options.text

                        save.setSeed(options.seed)

                        save.color = options.color.rgba.value

                        // A 3000×4000 source has a diagonal of 5000, so the default padding is
                        // 10000.
                        var padding = options.padding
                        if (padding == null) {
                            // Default padding: twice the image diagonal.
                            padding = Math.sqrt((imageRect.width() * imageRect.width()).toDouble() +
                                    imageRect.height().toDouble() * imageRect.height()) * 2
                        }

                        save.setScaledPadding(padding)

                        options.startTime?.let { save.startTimeInNano = (TimeConversion.secondsToNanoseconds(it)) }

                        options.endTime?.let { save.endTimeInNano = (TimeConversion.secondsToNanoseconds(it)) }

                        save
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Builds TextAttributes and then a new TextLayerSettings. The font lookup may give null, and
     * that null is passed on to TextAttributes. fontSize and maxWidth are both scaled by the crop,
     * so text keeps its size relative to the cropped image.
     */
    private fun readTextSprite(sprite: PESDKFileTextSprite): AbsLayerSettings? {

        try {

            return sprite.options?.let { options ->
                @Suppress("RemoveExplicitTypeArguments")
                TextAttributes(
                        options.text,
                        options.alignment.value,
                        config.getAssetListByKClass(FontFileSource::class).let {
                            it.findAsset(options.fontIdentifier, semVersion)
                        },
                        options.color.rgba.value,
                        options.backgroundColor.rgba.value
                ).let { attr ->
                    StateHandler.createLayer(
                            settingsList.stateHandler,
                            TextLayerSettings::class.java, attr
                    ).let { save ->
                        val position = options.position.value
                        cropToImageCordMatrix.mapPoints(position)
                        val fontSize = options.fontSize * cropScaleValue
                        val maxTextWidth = options.maxWidth * cropScaleValue
                        save.placeText(position[0], position[1], toImageDegrees(options.rotation).toFloat(), fontSize, maxTextWidth)
                        if (options.flipHorizontally xor cropIsHorizontalFlipped)
                            save.flipHorizontal()
                        if (options.flipVertically)
                            save.flipVertical()

                        options.startTime?.let { save.startTimeInNano = (TimeConversion.secondsToNanoseconds(it)) }

                        options.endTime?.let { save.endTimeInNano = (TimeConversion.secondsToNanoseconds(it)) }

                        save
                    }
                }
            }

        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Resets every edited model. TransformSettings and LayerListSettings are reset without a
     * catch, so their classes must exist. The other models are skipped silently when their classes
     * are missing.
     */
    private fun reset() {

        settingsList.resetModel(TransformSettings::class.java)

        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(ColorAdjustmentSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(FilterSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(AudioOverlaySettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(BackgroundRemovalSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(TrimSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }
        settingsList.resetModel(LayerListSettings::class.java)

        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(FocusSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(OverlaySettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(FrameSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }


        @Suppress("MoveLambdaOutsideParentheses")
        try {
            settingsList.resetModel(BrushSettings::class.java)
        } catch (e: NoClassDefFoundError) {
        }

    }

    /**
     * Stepped by startSyncLoad before callbacks are registered. It is released either by
     * onLoadReady or directly by load when the source is assigned.
     */
    private val loadSync = ThreadUtils.SyncLock()

    /**
     * Blocks loadSync and transformSync before registering the load and crop callbacks, so their
     * releases come after this point. It then shows the preview and steps frameRenderedSync with
     * onFrameReady registered, removing that callback again before parsing starts.
     */
    private fun startSyncLoad() {
        val settingsList = this.settingsList as StateHandler

        loadSync.block()
        transformSync.block()

        with(settingsList) {
            addEventCallback(onLoadReady, "LoadState.SOURCE_PRELOADED")
            addEventCallback(onTransformationReady, "TransformSettings.CROP_RECT", "TransformSettings.CROP_RECT_TRANSLATE")
            getModel(EditorShowState::class).setPreviewVisible(true)
            frameRenderedSync.block()
            addEventCallback(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
            frameRenderedSync.release()
            removeEventCallback(onFrameReady)
        }
    }

    /**
     * Releases loadSync on the thread that delivers the event, unlike the other two callbacks.
     */
    private val onLoadReady: (String, Boolean) -> Unit = loadCallback@{ _, _ ->
        loadSync.release()
    }

    /**
     * Fires on crop rect and crop translate events and releases transformSync through the main
     * thread.
     */
    private val onTransformationReady = { _: String, _: Boolean ->
        ThreadUtils.runOnMainThread { transformSync.release() }
        Unit
    }
    private val onFrameReady = { _: String, _: Boolean ->
        ThreadUtils.runOnMainThread { frameRenderedSync.release() }
        Unit
    }

    /**
     * Turns a sprite angle from radians into degrees relative to the image, taking away the crop
     * rotation. Unmirrored, π/2 with rotation 30 gives 60. Mirrored with orientation 0 and a 30°
     * straighten, cropRotationValue is -30, so π/2 gives -90 - 30 = -120.
     */
    private fun toImageDegrees(radians: Double): Double {
        return if (cropIsHorizontalFlipped)
            -Math.toDegrees(radians) + cropRotationValue
        else
            Math.toDegrees(radians) - cropRotationValue
    }

    /**
     * Removes only the load and transform callbacks; onFrameReady is removed by the functions that
     * add it.
     */
    private fun unregisterEventCallbacks() {
        val settingsList = this.settingsList as StateHandler
        settingsList.removeEventCallback(onLoadReady)
        settingsList.removeEventCallback(onTransformationReady)
    }

    /**
     * Internal, so code elsewhere in the module can step the same locks.
     */
    internal val transformSync = ThreadUtils.SyncLock()
    internal val frameRenderedSync = ThreadUtils.SyncLock()


    /**
     * Registers onFrameReady before asking for a preview render, so the render event cannot be
     * missed. It steps frameRenderedSync around the render, then hides the preview and removes the
     * callback.
     */
    private fun waitForFrame() {
        val settingsList = this.settingsList as StateHandler
        frameRenderedSync.block()
        settingsList.addEventCallback(onFrameReady, "EditorShowState.PREVIEW_RENDERED")
        settingsList.getModel(EditorShowState::class).renderPreview()
        frameRenderedSync.release()
        frameRenderedSync.block()
        settingsList.getModel(EditorShowState::class).setPreviewVisible(false)
        frameRenderedSync.release()
        settingsList.removeEventCallback(onFrameReady)
    }

}
