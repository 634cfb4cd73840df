/*
 * Tracks video playback and seeking for the editor, with a TimeSource that keeps the clock, its
 * running state and the allowed time range. The play, stop and seek methods change the flags,
 * drive the time source and then dispatch a "VideoState.*" event, so listeners always see the
 * updated state. Selecting a video part makes this state that part's listener and limits the time
 * range to the part's start and end. Without a part, the range falls back to the trim range. The
 * duration is read from the video source only once and cached until clearSelectedVideo resets it;
 * a composition source is as long as its composition.
 * The frame time adds the trim start to the presentation time, so 1000 plus a trim start of 5000
 * gives 6000.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.TimeSource
import composition.VideoPart
import media.VideoPartListener

/**
 * The video state is the base state for video states.
 *
 * This state controls the current time of the video and it
 * will help to control and access the video.
 */
open class VideoState : ImglyState(), VideoPartListener {

    /**
     * The state lookups are lazy, so they are first resolved when a getter or method runs, not
     * during construction.
     */
    private val loadState by lazy { getState(LoadState::class.java) }
    private val trimSettings by lazy { getState(TrimSettings::class.java) }
    private val compositionSettings by lazy { getState(VideoCompositionSettings::class.java) }

    /**
     * All play, stop, seek and range calls go to this one time source.
     */
    private val timeSource = TimeSource()

    /**
     * Reference to the time of the current displayed frame in nano seconds.
     *
     * @see presentationTimeInNano
     */
    private val framePresentationTimeInNanoProperty = this::framePresentationTimeInNano

    /**
     * User var
     * `true` if the current Video is autoplay
     * `false` it the video stopped by the user
     * Default is `true`
     */
    var isPlaying = true
        /**
         * Only startVideo and stopVideo change this flag.
         */
        private set

    /**
     * User var
     * `true` if the user is interacting with the video timeline
     * `false` if the user has finished this interaction
     * Default is `false`
     */
    var isSeeking = false
        /**
         * Only startSeek and stopSeek change this flag.
         */
        private set

    /**
     * User var
     * `true` if the seek was started in fast seek mode
     * `false` if the user has finished this interaction
     * Default is `false`
     */
    var isFastSeekMode = false
        private set

    /**
     * `true` if the current frame data is up to date.
     */
    @Volatile
    var isFrameReady = true

    /**
     * Set the new Time to display.
     *
     * @param presentationTimeInNano Time of the frame that need to be displayed in nano seconds
     */
    var presentationTimeInNano = 0L
        set(value) {
            // Writing the same value again dispatches nothing, so listeners only hear about real
            // changes.
            if (field != value) {
                field = value
                dispatchEvent("VideoState.PRESENTATION_TIME")
            }
        }

    /**
     * Reference to the current time of the time source.
     *
     * @see getCurrentTime
     */
    private val timeProperty = timeSource::time

    /**
     * Requested seek time in nano seconds; setting it seeks the time source.
     */
    var seekTimeInNano = -1L
        set(value) {
            // Unlike presentationTimeInNano, every write seeks and dispatches, even for the same
            // value; the initial -1 never reaches the time source.
            field = value
            timeSource.seekTo(value)
            dispatchEvent("VideoState.REQUEST_SEEK")
        }
    private val seekTimeInNanoProperty = this::seekTimeInNano

    /**
     * The duration of the currently selected Video
     *
     * If the value [durationInNano] return -1 no valid
     * video are loaded!
     */
    private val durationInNanoProperty = this::durationInNano
    var durationInNano: Long = -1
        get() {
            // A composition source is as long as its clips, which change; it is not cached.
            if (loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY) return compositionSettings.durationInNano
            // While the value is -1, each read asks the source's format info again; with no video
            // source or no format info it stays -1.
            if (field == -1L) {
                loadState.videoSource?.fetchFormatInfo()?.run {
                    field = durationInNano
                }
            }
            return field
        }

    /**
     * The currently selected video part.
     */
    var selectedVideo: VideoPart? = null
        set(value) {
            // Only a different part detaches this state from the previously selected one; the
            // same part again keeps its listener.
            if (field != value) {
                field?.removeListener(this)
                field = value
                // A non-null part is listened to and sets the range through onVideoPartChanged;
                // null falls back to the trim range in resetTimeRange.
                value?.run {
                    addListener(this@VideoState)
                    onVideoPartChanged(value)
                } ?: resetTimeRange()

                //Seek the newly selected Video to 0
                timeSource.seekTo(0)

                dispatchEvent("VideoState.VIDEO_SELECTED")
            }
        }

    /**
     * Current time of the time source.
     */
    fun getCurrentTime(): Long = timeProperty.get()

    /**
     * Current nano second time of video player, including the trim start time.
     */
    val framePresentationTimeInNano: Long
        get() = presentationTimeInNano + trimSettings.clampedStartTime

    /**
     * Resets the seek range to the trim range.
     */
    private fun resetTimeRange() {
        // A seekRangeEnd of -1 means "no part range", which updateTimeRange detects with its check
        // for values of 0 or less.
        seekRangeStart = 0L
        seekRangeEnd = -1L
        timeSource.setRange(trimSettings.clampedStartTime, trimSettings.clampedEndTime)
    }

    /**
     * Sets the seek range.
     */
    private fun setTimeRange(seekMinimumInNano: Long, seekMaximumInNano: Long) {
        seekRangeStart = seekMinimumInNano
        seekRangeEnd = seekMaximumInNano
        timeSource.setRange(seekMinimumInNano, seekMaximumInNano)
    }

    /**
     * The initial end of 0 also counts as "no part range" in updateTimeRange, so trim changes
     * apply before any part is selected.
     */
    private var seekRangeStart = 0L
    private var seekRangeEnd = 0L

    /**
     * Clears the selected Video and resets the duration.
     */
    protected fun clearSelectedVideo() {
        // Writing -1 through the property reference makes the next durationInNano read fetch the
        // format info again.
        durationInNanoProperty.set(-1)
        // Assigning null here runs resetTimeRange and seeks to 0, but only if a part was selected
        // before.
        selectedVideo = null
    }

    private var initialSeekPending = true
    /**
     * Must be called as soon as the Video is ready.
     */
    fun onVideoReady() {
        // Only the first call moves the time to 0; later calls just dispatch the ready event
        // again.
        if (initialSeekPending) {
            // The initial seek is only done once.
            updatePreviewTime(0)
            initialSeekPending = false
        }
        dispatchEvent("VideoState.VIDEO_READY")
    }

    /**
     * Rewinds the Video to the start and marks the frame as ready.
     */
    protected fun rewind() {
        updatePreviewTime(0)
        isFrameReady = true
        presentationTimeInNano = 0
    }

    /**
     * Called when the underlying Time range has changed.
     */
    protected fun updateTimeRange() {
        // Trim changes only update the range when no part range is set; a part range whose end is
        // above 0 stays as it is.
        if (seekRangeEnd <= 0) {

            timeSource.setRange(trimSettings.clampedStartTime, trimSettings.clampedEndTime)
        }
    }

    /**
     * Updates the preview time.
     *
     * @param time the nanosecond time of the point in time the player should be shown
     * @param isPlaying if the player is playing
     */
    fun updatePreviewTime(time: Long, isPlaying: Boolean = this.isPlaying) {
        // The default argument takes the current isPlaying flag, so callers that pass only a time
        // follow the playback state.
        if (isPlaying) {
            timeSource.setTimeWhilePlaying(time)

        } else {
            timeSource.setTime(time)
        }
    }

    /**
     * Tells the video state that the video is currently seeked.
     */
    open fun startSeek(stopVideoPlayback: Boolean = true, fastSeek: Boolean = false) {
        if (isPlaying) {
            // With stopVideoPlayback false, only the clock pauses and isPlaying stays true, so
            // stopSeek starts the clock again.
            if (stopVideoPlayback) {
                stopVideo()
            } else {
                timeSource.stop()
            }
        }

        isSeeking = true
        isFastSeekMode = fastSeek
        dispatchEvent("VideoState.SEEK_START")
    }

    /**
     * Tells the video state that the video is currently playing.
     */
    open fun startVideo() {
        isPlaying = true
        timeSource.start()
        dispatchEvent("VideoState.VIDEO_START")
    }

    override fun onVideoPartChanged(part: VideoPart) {
        // The part argument is ignored, and the range is always taken from the currently selected
        // part.
        val video = selectedVideo ?: return
        setTimeRange(video.getStartTimeInNano(), video.getEndTimeInNano())
    }

    /**
     * Tells the video state that the video currently stopped seeking.
     */
    open fun stopSeek() {
        isSeeking = false
        isFastSeekMode = false

        // Playback resumes only if the video was playing, which stopVideo would have turned off.
        if (isPlaying) {
            timeSource.start()
        }

        dispatchEvent("VideoState.SEEK_STOP")
    }

    /**
     * Tells the video state that the video currently stopped playing.
     */
    open fun stopVideo() {
        isPlaying = false
        timeSource.stop()
        dispatchEvent("VideoState.VIDEO_STOP")
    }

    /**
     * Requests the next frame.
     */
    open fun requestNextFrame() {
        // Only dispatches the event; supplying the frame is left to whoever listens for it.
        dispatchEvent("VideoState.REQUEST_NEXT_FRAME")
    }

}
