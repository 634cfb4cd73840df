/*
 * Runs one export of the editor: it picks where the result goes and in which format, starts the
 * rendering, and reports the finished result to a callback. exportToFile sets outputUri from the
 * save location. startExport then either asks an on-screen ground to render or, when there is
 * none, runs an offscreen render loop on the GL thread until finishExport clears isExporting.
 * resolveFormat caches its choice in format, and reset clears both outputUri and that cache.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri

import sdk.Edition
import sdk.OperationRegistry

import java.io.File
import java.io.IOException

import ly.OutputFormat
import ly.SaveLocation
import ly.img.android.opengl.canvas.GlThreadRunner
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.saver.ImageSaver
import ly.img.android.pesdk.utils.ClassLoadUtils
import ly.img.android.pesdk.utils.DebugLog
import ly.img.android.pesdk.utils.ExportUtils
import ly.img.android.pesdk.utils.ThreadUtils

class EditorSaveState : ImglyState() {
    var saver: ImageSaver? = null
    var outputUri: Uri? = null
    /**
     * Volatile because the offscreen render loop on the GL thread reads this flag while
     * finishExport may clear it from another thread.
     */
    @Volatile
    var isExporting = false
        private set
    private var callback: SaveCallback? = null
    /**
     * Cached result of resolveFormat; null means the format has to be resolved again from
     * SaveSettings.
     */
    private var format: OutputFormat? = OutputFormat.AUTO

    /**
     * Loaded again on every access from the registry's class names, keeping only subclasses of
     * RoxOperation.
     */
    val operationClasses: Array<Class<out RoxOperation>>
        get() {
            return ClassLoadUtils.loadClasses(OperationRegistry.classNames, RoxOperation::class.java)
        }

    /**
     * Uses non-short-circuit or, so every named setting is queried. TrimSettings counts only when
     * excludeTrim is false, and VideoCompositionSettings only in the VESDK edition.
     */
    fun needsFullExport(excludeTrim: Boolean): Boolean {
        var transformationSettingsChanged = (isChangedByName("ly.img.android.pesdk.backend.model.state.TransformSettings")
                or isChangedByName("ly.img.android.pesdk.backend.model.state.FilterSettings")
                or isChangedByName("ly.img.android.pesdk.backend.model.state.FocusSettings")
                or isChangedByName("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
                or isChangedByName("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings")
                or isChangedByName("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings"))
        if (edition == Edition.VESDK) {
            transformationSettingsChanged = transformationSettingsChanged or isChangedByName("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }

        val settingsChanged = if (!excludeTrim) transformationSettingsChanged or isChangedByName("ly.img.android.pesdk.backend.model.state.TrimSettings") else transformationSettingsChanged
        // Any change to the layer list forces a full export, whatever the other settings say.
        return (isChangedByClass(LayerListSettings::class.java)
                or settingsChanged)

    }

    /**
     * Ends an export. The URIs and handler are captured before posting so the main-thread runnable
     * uses the values present at finish time.
     */
    fun finishExport() {
        if (callback != null) {
            val sourceUri = getStateModel(LoadSettings::class.java).source
            val outputUri = outputUri
            val stateHandler = stateHandler
            ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    // Checked again because the callback may be cleared between posting and
                    // running. Nulling it afterwards makes it fire once.
                    if (callback != null) callback!!.onSave(stateHandler!!, sourceUri, outputUri)
                    callback = null
                }
            })
        }

        // Clearing the flag ends the do-while render loop in startExport.
        isExporting = false
        val outputUri = outputUri
        // Only exports saved to the gallery with a known URI are handed to the media scan.
        if ((getStateModel(SaveSettings::class).saveLocation == SaveLocation.GALLERY_URI)
            && outputUri != null
        ) {
            ExportUtils.scanUri(outputUri)
        }

        notifyStateChange("EditorSaveState.EXPORT_DONE")
    }

    fun exportToFile(
        activity: Activity,
        onError: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Clears the cached format so resolveFormat reads SaveSettings afresh for this export.
        reset()
        val settings = getStateModel(SaveSettings::class)
        when (settings.saveLocation) {
            SaveLocation.TEMP -> {
                val suffix = resolveFormat().extension
                try {
                    // On IOException the stack trace is printed and onError runs.
                    val tempFile = File.createTempFile("imgly_", suffix)
                    outputUri = Uri.fromFile(tempFile)
                    onSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                    onError()
                }
            }

            SaveLocation.USER_URI -> {
                outputUri = settings.userUri
                onSuccess()
            }

            // A missing folder becomes an empty string, and a missing file name becomes the
            // current time in milliseconds. A null URI from the gallery save calls onError.
            SaveLocation.GALLERY_URI -> ExportUtils.saveToGallery(
                activity,
                resolveFormat(),
                settings.galleryFolder ?: "",
                SaveSettings.fileNameTransformer(settings.fileName ?: System.currentTimeMillis().toString()))
            { uri ->
                outputUri = uri
                if (outputUri == null) onError() else onSuccess()
            }

            else -> {
            }
        }
    }

    fun reset() {
        outputUri = null
        this.format = null
    }

    /**
     * Raises isExporting and broadcasts EXPORT_START before choosing between on-screen and
     * offscreen rendering.
     */
    fun startExport(context: Context?, callback: SaveCallback, listener: ProgressState.Listener?) {
        isExporting = true
        notifyStateChange("EditorSaveState.EXPORT_START")
        val ground = getStateModel(EditorShowState::class.java).ground
        // With a ground, the callback is stored and the end of the export is later reported
        // through finishExport.
        if (ground != null) {
            this.callback = callback
            if (listener != null) getStateModel(ProgressState::class.java).setListener(listener)
            ground.requestRender()
        } else {
            // The stored callback is cleared so finishExport won't call it. RenderDoneTask
            // delivers it instead. This path must be entered off the main thread.
            this.callback = null
            ThreadUtils.ensureBackground()
            GlThreadRunner.post {
                // Reuses the attached handler if there is one, otherwise builds one from the
                // settings container.
                val stateHandler = stateHandler ?: StateHandler(context, settingsContainer!!)

                stateHandler[LoadState::class].loadSourceInfo()
                stateHandler[EditorShowState::class].setViewport(0, 0, 1000, 1000)

                val roxOperator = RoxOperator(stateHandler, true)
                roxOperator.setExportOperations(*operationClasses)
                stateHandler[ProgressState::class].start()

                // Keep rendering frames until the export is marked as finished.
                DebugLog.log("Renderer", "start rendering")
                // A do-while loop, so at least one frame is rendered even if isExporting is
                // already false.
                do {
                    DebugLog.log("Renderer", "render frame")
                    roxOperator.render(false)
                    DebugLog.log("Renderer", "after render frame")
                } while (isExporting)
                DebugLog.log("Renderer", "render done")

                val sourceUri = stateHandler[LoadSettings::class].source
                val outputUri = outputUri

                ThreadUtils.runOnMainThread(RenderDoneTask(callback, stateHandler, sourceUri, outputUri))
            }
        }
    }

    /**
     * Wraps the lambda as a SaveCallback and attaches no progress listener.
     */
    fun exportWithCallback(context: Context?, callback: (StateHandler, Uri?, Uri?) -> Unit){
        startExport(context, CallbackAdapter(callback), null)
    }

    fun interface SaveCallback {
        fun onSave(stateHandler: StateHandler, sourceUri: Uri?, outputUri: Uri?)
    }

    private class CallbackAdapter(private val action: (StateHandler, Uri?, Uri?) -> Unit): SaveCallback{
        override fun onSave(stateHandler: StateHandler, sourceUri: Uri?, outputUri: Uri?) {
            action(stateHandler, sourceUri, outputUri)
        }
    }

    private class RenderDoneTask(
        private val callback: SaveCallback,
        private val stateHandler: StateHandler,
        private val sourceUri: Uri?,
        private val outputUri: Uri?
    ) :
        ThreadUtils.MainThreadRunnable() {
        override fun run() {
            callback.onSave(stateHandler, sourceUri, outputUri)
            // Called only after the callback has returned.
            ThreadUtils.finishGlThread()
        }
    }

    /**
     * An explicit format from SaveSettings is kept as is. Only AUTO is mapped from the source. For
     * example, a GIF image becomes IMAGE_PNG, and any non-image source becomes VIDEO_MP4.
     */
    fun resolveFormat(): OutputFormat {
        var format = this.format
        if (format === null) {
            format = getStateModel(SaveSettings::class).outputFormat
        }
        if (format === OutputFormat.AUTO) {
            val loadState = getStateModel(LoadState::class.java)
            format = if (loadState.sourceType != LoadState.SourceType.IMAGE) {
                OutputFormat.VIDEO_MP4
            } else {
                when (loadState.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED) {
                    ImageFileFormat.PNG -> OutputFormat.IMAGE_PNG
                    ImageFileFormat.GIF -> OutputFormat.IMAGE_PNG
                    ImageFileFormat.JPEG -> OutputFormat.IMAGE_JPEG
                    else -> OutputFormat.IMAGE_JPEG
                }
            }

            // isPngOnly overrides only a format that was derived from AUTO.
            if (getStateModel(EditorShowState::class).isPngOnly) {
                format = OutputFormat.IMAGE_PNG
            }
        }

        // Caches the result, so later calls skip SaveSettings until reset.
        this.format = format
        return format
    }
}
