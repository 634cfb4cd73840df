/*
 * Works out whether the loaded source is an image or a video and exposes it according to the
 * product edition. Once the editor is ready, startSourceInfoLoad runs loadSourceInfo on a named
 * background thread. That call reads the Uri from LoadSettings, probes it first as an image and
 * then as a video, sets sourceType and fires the ready and error events; the thread then announces
 * LoadState.SOURCE_INFO. A flag stops a second load from being queued while one is pending. The
 * getters hide the image under any edition but PESDK and the video under any edition but VESDK.
 */
package ly.img.android.pesdk.backend.model.state

import geometry.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils
import sdk.Edition

/** State of the source that is loaded into the editor. */
open class LoadState : ImglyState() {
    /**
     * LoadSettings is looked up on first use rather than at construction.
     */
    private val settingsLazy = lazy { getStateModel(LoadSettings::class.java) }
    private val loadSettings by settingsLazy

    /**
     * Gets the media type of the given source.
     */
    var sourceType = SourceType.UNKNOWN

    /**
     * Gets the image source, or null if the edition is not PESDK. */
    var imageSource: ImageSource? = null
        get() = if (getEdition() == Edition.PESDK) field else null
        protected set

    /**
     * Gets the video source, or null if the edition is not VESDK. */
    var videoSource: VideoSource? = null
        get() = if (getEdition() == Edition.VESDK) field else null

    /**
     * Set when a load thread starts and cleared inside loadSourceInfo, so repeated ready events
     * start only one load at a time.
     */
    private var sourceLoadRequested = false

    fun markPreloaded() {
        notifyChange("LoadState.SOURCE_PRELOADED")
    }

    private fun checkSourceErrors() {
        if (sourceType == SourceType.BROKEN) {
            notifyChange("LoadState.SOURCE_IS_BROKEN")
        }
        if (isUnsupported) {
            notifyChange("LoadState.SOURCE_IS_UNSUPPORTED")
        }
    }

    protected open fun startSourceInfoLoad(editorShowState: EditorShowState) {
        if (editorShowState.isReady() && !sourceLoadRequested) {
            sourceLoadRequested = true
            // System.identityHashCode(null) is 0, so the thread is always named
            // ImageSourcePathLoad0.
            SourceInfoTask(
                "ImageSourcePathLoad${System.identityHashCode(null)}",
                this
            ).execute()
        }
    }

    /**
     * Gets the size of the image source or the rotated size of the video source. */
    val sourceSize: ImageSize get() = imageSource?.size
        ?: videoSource?.fetchFormatInfo()?.getRotatedSize()
        ?: ImageSize.ZERO

    /**
     * Gets if the type of the source is known.
     */
    open val isSourceKnown get() = sourceType != SourceType.UNKNOWN

    open fun loadSourceInfo() {
        val source = loadSettings.source
        sourceLoadRequested = false
        // A missing Uri marks the source as broken and returns without firing any event.
        if (source == null) {
            sourceType = SourceType.BROKEN
            this.imageSource = null
            this.videoSource = null
            return
        }

        // The probe's result replaces the earlier one's type and sources; each is set once, so a
        // probe running beside a render never shows an empty state in between.
        val imageSource = ImageSource.create(source).takeIf { it.isSupportedImage() }
        var type = if (imageSource != null) SourceType.IMAGE else SourceType.UNKNOWN
        this.imageSource = imageSource

        // The getter yields null outside PESDK, so under VESDK the video probe runs even when the
        // image was supported. A source that fails the video probe is kept as no video source.
        if (this.imageSource == null) {
            val videoSource = VideoSource.create(source)
            if (videoSource.fetchFormatInfo() != null) {
                type = SourceType.VIDEO
            }
            this.videoSource = videoSource.takeIf { type == SourceType.VIDEO }
        } else {
            this.videoSource = null
        }

        // After a completed probe the type is never left as UNKNOWN: a source that matched neither
        // probe becomes BROKEN.
        sourceType = if (type == SourceType.UNKNOWN) SourceType.BROKEN else type

        // The ready event fires before the broken and unsupported events, and all of them see the
        // final sourceType.
        notifyChange("LoadState.IS_READY")
        checkSourceErrors()
    }

    /**
     * Gets if the given source is broken. */
    open val isBroken: Boolean
        get() = sourceType == SourceType.BROKEN

    /**
     * Gets if the type of the source does not fit the edition. */
    val isUnsupported: Boolean
        get() {
            // Under PESDK anything but IMAGE is unsupported, and under VESDK anything but VIDEO. A
            // MOTION_PHOTO therefore counts as unsupported in both, and other editions never
            // report it.
            val brokenImageAsVesdk = getEdition() == Edition.PESDK && sourceType != SourceType.IMAGE
            val brokenVideoAsPesdk = getEdition() == Edition.VESDK && sourceType != SourceType.VIDEO
            return brokenImageAsVesdk || brokenVideoAsPesdk
        }

    enum class SourceType {
        // Not loaded
        UNKNOWN,

        // Loaded but the file is broken or can not loaded as one type
        BROKEN,

        // A supported image
        IMAGE,

        // A video
        VIDEO,

        // A motion photo
        MOTION_PHOTO
    }

    class SourceInfoTask(name: String, private val state: LoadState) :
        ThreadUtils.NamedThread(name) {
        /**
         * Runs on the background thread, so every event from loadSourceInfo, and SOURCE_INFO after
         * it, is fired off the caller's thread.
         */
        override fun run() {
            state.loadSourceInfo()
            state.notifyChange("LoadState.SOURCE_INFO")
        }
    }
}
