/*
 * Draws a horizontal video timeline of thumbnail frames with a selectable trim range, two range
 * thumbs and a playhead, and turns touches into new trim start, end and current times. Times are
 * read and written through replaceable lambdas that target either the selected VideoPart or the
 * global TrimSettings and VideoState, and timeToPosition and convertPosToTime map between
 * nanoseconds and pixels using timeViewZoom and timeViewOffset. Thumbnails are requested by frame
 * id from a VideoThumbnailGenerator; its callback stores each bitmap in a per-source SortedCache
 * under cacheLock and drops the id from pendingRequests under requestLock. Each draw pass draws
 * frames, releases requests for frames it did not draw, then paints the range and playhead. A
 * touch-down picks a thumb and starts a self-reposting update loop that grows the range at the
 * edges and refreshes the tooltip until release.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import composition.VideoPart
import ly.img.android.pesdk.utils.MathUtils
import extension.ThemeReader
import font.DrawableFont
import geometry.MultiRect
import geometry.RectRecycler
import geometry.RecyclerPool
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ColorResolver
import ly.img.android.pesdk.utils.DoubleEvaluator
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.RangeUtils
import ly.img.android.pesdk.utils.SortedCache
import ly.img.android.pesdk.utils.TimeFormatter
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import trimui.R
import java.io.Closeable
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The view keeps no time state of its own beyond zoom, offset and drag snapshots; start, end and
 * current time are always fetched through the getter lambdas, so a maintainer changing where times
 * live should replace those lambdas rather than the properties that call them.
 */
open class TrimSlider @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : ImgLyUIView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Every attribute property below is delegated to this reader with a default value and a
     * styleable index; the values only come from XML once the first init block calls
     * readAttributes.
     */
    val themeReader = ThemeReader(R.styleable.TrimSlider)

    /**
     * When true, draw adds a label with the selected duration at the top right of the range.
     */
    var advancedInformationMode by themeReader.booleanAttr(false, R.styleable.TrimSlider_advancedInformationMode)
    var showTimeInMinLabel by themeReader.booleanAttr(showTimeInMinLabelDefault, R.styleable.TrimSlider_showTimeInMinLabel)
    var showTimeInMaxLabel by themeReader.booleanAttr(showTimeInMaxLabelDefault, R.styleable.TrimSlider_showTimeInMaxLabel)
    var targetFrameImageAspect by themeReader.floatAttr(defaultTargetFrameImageAspect, R.styleable.TrimSlider_targetFrameImageAspect)
    var timeLineOutsideAlpha by themeReader.floatAttr(defaultTimeLineOutsideAlpha, R.styleable.TrimSlider_timeLineOutsideAlpha)
    /**
     * All dimension defaults are in dp and are multiplied by uiDensity here, so the delegated
     * values are in pixels.
     */
    var timeLineThumpPadding by themeReader.dimensionAttr(defaultTimeLineThumpPadding * uiDensity, R.styleable.TrimSlider_timeLineThumpPadding)
    var timeLineThumbWidth by themeReader.dimensionAttr(defaultTimeLineThumbWidth * uiDensity, R.styleable.TrimSlider_timeLineThumbWidth)
    var timeLineRangeCornerRadius by themeReader.dimensionAttr(defaultTimeLineRangeCornerRadius * uiDensity, R.styleable.TrimSlider_timeLineRangeCornerRadius)
    var timeLineRangeThumbWidth by themeReader.dimensionAttr(defaultTimeLineRangeThumbWidth * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbWidth)
    var timeLineRangeBorderThickness by themeReader.dimensionAttr(defaultTimeLineRangeBorderThickness * uiDensity, R.styleable.TrimSlider_timeLineRangeBorderThickness)
    var timeLineRangeThumbMarkWidth by themeReader.dimensionAttr(defaultTimeLineRangeThumbMarkWidth * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbMarkWidth)
    var timeLineRangeThumbMarkHeight by themeReader.dimensionAttr(defaultTimeLineRangeThumbMarkHeight * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbMarkHeight)
    var timeLineRangeThumbMarkThickness by themeReader.dimensionAttr(defaultTimeLineRangeThumbMarkThickness * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbMarkThickness)
    var timeLineRangeThumbTouchOffset by themeReader.dimensionAttr(defaultTimeLineRangeThumbTouchOffset * uiDensity, R.styleable.TrimSlider_timeLineRangeThumbTouchOffset)
    /**
     * Distance in pixels beyond either span edge after which dragging starts edge scrolling;
     * onTouchEvent computes edgeScrollSpeed from how far the finger is past it.
     */
    var accelerationOffset by themeReader.dimensionAttr(defaultAccelerationOffset * uiDensity, R.styleable.TrimSlider_accelerationOffset)
    /**
     * Minimum distance in pixels that the update loop keeps between a growing range edge and the
     * span edge, by clamping timeViewOffset.
     */
    var rubberBandOffset by themeReader.dimensionAttr(uiDensity * 10f, R.styleable.TrimSlider_rubberBandOffset)
    var displayFrameInsteadOfFractionOfSecond by themeReader.booleanAttr(displayFrameInsteadOfFractionOfSecondDefault, R.styleable.TrimSlider_displayFrameInsteadOfFractionOfSecond)
    /**
     * Length in milliseconds of the fade from the limit color back to the normal thumb color; it
     * is compared with differences of System.currentTimeMillis.
     */
    var limitReachedColorAnimationTime by themeReader.intAttr(defaultLimitReachedColorAnimationTime.toInt(), R.styleable.TrimSlider_limitReachedColorAnimationTime)
    var timeLineThumbColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineThumbColor, null), R.styleable.TrimSlider_timeLineThumbColor)
    var timeLineRangeThumbHasDefaultColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineRangeThumbHasDefaultColor, null), R.styleable.TrimSlider_timeLineRangeThumbHasDefaultColor)
    var timeLineRangeThumbLimitReachedColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineRangeThumbLimitReachedColor, null), R.styleable.TrimSlider_timeLineRangeThumbLimitReachedColor)
    var timeLineRangeThumbMarkLimitColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineRangeThumbMarkLimitColor, null), R.styleable.TrimSlider_timeLineRangeThumbMarkLimitColor)
    var timeLineRangeThumbColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineRangeThumbColor, null), R.styleable.TrimSlider_timeLineRangeThumbColor)
    var timeLineRangeThumbMarkColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineRangeThumbMarkColor, null), R.styleable.TrimSlider_timeLineRangeThumbMarkColor)
    var durationTimeBackgroundColor by themeReader.intAttr(ColorResolver.resolve(context, defaultDurationTimeBackgroundColor, null), R.styleable.TrimSlider_durationTimeBackgroundColor)
    var durationTimeTextColor by themeReader.intAttr(ColorResolver.resolve(context, defaultDurationTimeTextColor, null), R.styleable.TrimSlider_durationTimeTextColor)
    var timeLineSelectedAreaColor by themeReader.intAttr(ColorResolver.resolve(context, defaultTimeLineSelectedAreaColor, null), R.styleable.TrimSlider_timeLineSelectedAreaColor)
    var autoZoomEnabled by themeReader.booleanAttr(true, R.styleable.TrimSlider_autoZoomEnabled)
    var pauseWhenSeeking by themeReader.booleanAttr(true, R.styleable.TrimSlider_pauseWhenSeeking)
    var drawInsideSelectedArea by themeReader.booleanAttr(false, R.styleable.TrimSlider_drawInsideSelectedArea)
    var drawOutsideSelectedArea by themeReader.booleanAttr(true, R.styleable.TrimSlider_drawOutsideSelectedArea)
    var interpolateIndicatorColor by themeReader.booleanAttr(true, R.styleable.TrimSlider_interpolateIndicatorColor)

    /**
     * Runs before the Paint fields further down are initialized, so those paints take the themed
     * colors and thickness instead of the defaults.
     */
    init {
        themeReader.readAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Zero or negative means no upper bound; together with minVisibleTimeInNano it caps
     * maxVisibleDurationInNano, which with the defaults equals the video duration.
     */
    var maxVisibleTimeInNano: Long = Long.MAX_VALUE
        set(value) {
            // Long.MAX_VALUE as the "no limit" marker keeps maxVisibleTimeInNano -
            // minVisibleTimeInNano large, so atMostLong falls back to the video duration.
            field = if (value <= 0L) Long.MAX_VALUE else value
        }

    /**
     * Subtracted from every time in timeToPosition and added back in convertPosToTime, so it marks
     * the time shown at the left of the span at zoom 1 and zero offset.
     */
    var minVisibleTimeInNano: Long = 0L

    /**
     * Each state model is resolved from stateHandler on first use and kept afterwards.
     */
    private val videoComposition: VideoCompositionSettings by lazy {
        stateHandler.getStateModel(VideoCompositionSettings::class.java)
    }
    private val trimSettings: TrimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }
    private val videoState: VideoState by lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }
    private val loadState: LoadState by lazy {
        stateHandler.getStateModel(LoadState::class.java)
    }

    private var tooltip: ImgLyTooltip? = null
    private var zoomAnimator: Animator? = null

    /**
     * Fair read-write lock guarding frameCache; the thumbnail callback writes and getFrameBitmap
     * reads.
     */
    private var cacheLock = ReentrantReadWriteLock(true)

    /**
     * One cache per VideoSource, keyed by the source-local frame time in nanoseconds; each cache
     * is created with a capacity of 1000.
     */
    private val frameCache = HashMap<VideoSource, SortedCache<Long, Bitmap>>()

    /**
     * The left and right rectangles handed to the system as gesture exclusion areas; reused on
     * every layout instead of allocating new ones.
     */
    private val systemGestureRects: List<Rect> = listOf(Rect(), Rect())

    /**
     * When false, the range thumbs, marks and duration label are not drawn and touches cannot grab
     * the range thumbs or scroll.
     */
    var controlsEnabled: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Duration of one frame at the source frame rate, with 60 fps when no format info exists;
     * being lazy, it is computed once and does not follow a later change of source.
     */
    protected val singleFrameDuration: Long by lazy {
        VideoSource.framesDurationInNano(1, loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0)
    }

    /**
     * Open thumbnail requests by frame id, guarded by requestLock; an entry is removed when its
     * result arrives, when draw no longer shows that frame, or on detach.
     */
    private val pendingRequests = LinkedHashMap<Int, Closeable>()
    private val requestLock = ReentrantLock()

    /**
     * Invoked for each finished thumbnail request; it ends with postInvalidate, which may be
     * called from any thread, so the new bitmap appears in the next draw.
     */
    private val frameRequestCallback: (VideoThumbnailGenerator.FrameRequest) -> Unit = {
        cacheLock.write {
            // The payload carries the frame id that getFrameBitmap passed as frameId.toLong().
            val frameId = it.payload.toInt()
            frameCache.getOrPut(it.videoSource) { SortedCache(1000) }.put(it.timeInNanoseconds, it.result)
            // requestLock is taken here while cacheLock is held; no other code takes cacheLock
            // while holding requestLock, so the two locks are always acquired in this order.
            requestLock.withLock {
                pendingRequests.remove(frameId)
            }
        }
        postInvalidate()
    }

    /**
     * Scale of the time axis: at 1 the whole maxVisibleDurationInNano fits the span width, at 5
     * one fifth of it does. ObjectAnimator sets it by the property name "timeViewZoom", so
     * renaming it breaks the zoom animation.
     */
    var timeViewZoom: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * When false the minimum and maximum duration checks of TrimSettings are skipped in the update
     * loop, so no limit color or limit tooltip is shown for them.
     */
    var checkLimits: Boolean = true

    init {
        // Forced to left-to-right so that x positions always grow with time, which all position
        // math here assumes.
        layoutDirection = LAYOUT_DIRECTION_LTR
    }

    /**
     * If `true` and no video part is selected, a moved range is written to the [TrimSettings] at once.
     * Replacing the start or end time setter switches it off.
     */
    private var useTrimSettingsTime = true

    /**
     * Used to draw each thumbnail bitmap.
     */
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * DST_IN multiplies the layer under it by this paint's alpha; with the default alpha of 0.3
     * the color gets alpha round(0.3 * 255) = 77 and white RGB, so frames outside the range keep
     * about 30 percent opacity. The value is read once here, so changing timeLineOutsideAlpha
     * later has no effect on this paint.
     */
    private val outsideAreaPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        color = ((timeLineOutsideAlpha * 255).roundToInt() shl 24) or 0xff0000 or 0xff00 or 0xff
    }

    /**
     * DST_OVER paints only behind what the layer already holds, so this fill shows only where the
     * inner range was cleared.
     */
    private var selectedAreaPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        color = timeLineSelectedAreaColor
        style = Paint.Style.FILL
    }

    /**
     * Its color is overwritten on every draw according to default values and the limit color
     * animation.
     */
    private var thumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineRangeThumbColor
        style = Paint.Style.FILL
    }

    /**
     * Its stroke width also sets how far drawThumbMarks insets each line; its color is reassigned
     * on each call.
     */
    private var thumbMarkPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = timeLineRangeThumbMarkColor
    }

    private var durationBackgroundPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeBackgroundColor
        style = Paint.Style.FILL
    }

    /**
     * Copied into drawableFont's paint when that font is first used, so later changes to this
     * paint do not reach the font.
     */
    private var durationTextPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeTextColor
    }

    /**
     * DST_OUT erases the layer where it draws; draw uses it to cut the inner range out of the
     * filled border shape so the frames show through.
     */
    private var clearPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    /**
     * Paint of the playhead, drawn as a rounded bar.
     */
    private val timeThumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineThumbColor
    }

    /**
     * Start time of the selected part when one is set, otherwise the global trim start; replace
     * this lambda to read the start from elsewhere.
     */
    var getStartTimeInNanoseconds: () -> Long = {
        selectedVideo?.trimStartInNanoseconds ?: trimSettings.startTimeInNanoseconds
    }

    /**
     * A selected part keeps at least 0.5 s before its trim end and the global range at least 1 s
     * before its end. Example: a part with trim end 3 s clamps the start to 0 to 2.5 s; with trim
     * end 0.3 s the upper bound becomes 0, so the start is forced to 0.
     */
    var setStartTimeInNanoseconds: (Long) -> Unit = { time ->
        val part = selectedVideo
        if (part != null) {
            part.trimStartInNanoseconds = NumberUtils.clampLong(time, 0L,
                    MathUtils.atLeastLong(part.trimEndInNanoseconds - 500000000L, 0L))
        } else {
            trimSettings.startTimeInNanoseconds = NumberUtils.clampLong(time, 0L,
                    MathUtils.atLeastLong(endTimeInNanoseconds - 1000000000L, 0L))
        }
    }
        set(value) {
            // Replacing the setter stops setStartAndDuration from writing TrimSettings directly,
            // so the new setter is always used.
            useTrimSettingsTime = false
            field = value
        }

    /**
     * Presentation time converted to the selected part's local time, never earlier than the range
     * start.
     */
    var getCurrentTimeInNanoseconds: () -> Long = {
        MathUtils.atLeastLong(
                selectedVideo?.toLocalTime(videoState.presentationTimeInNano)
                        ?: videoState.presentationTimeInNano,
                startTimeInNanoseconds
        )
    }

    /** Seeks the video to the time clamped to the selected range and returns that time. */
    var setCurrentTimeInNanoseconds: (Long) -> Long = { time ->
        val clampedTime = NumberUtils.clampLong(time, startTimeInNanoseconds, endTimeInNanoseconds)
        videoState.seekTimeInNano = (selectedVideo?.toGlobalTime(clampedTime) ?: clampedTime) + singleFrameDuration - 1L
        clampedTime
    }

    /**
     * A negative trim end means no end was set, so the full duration is used.
     */
    var getEndTimeInNanoseconds: () -> Long = {
        val endTime = selectedVideo?.trimEndInNanoseconds ?: trimSettings.endTimeInNanoseconds
        if (endTime < 0L) videoDurationInNanoseconds else endTime
    }

    /**
     * The lower bound keeps the end 0.5 s after a part's start or 1 s after the global start,
     * capped at the video duration. Example: global start 2 s, duration 10 s, input 2.5 s gives 3
     * s; input 12 s gives 10 s.
     */
    var setEndTimeInNanoseconds: (Long) -> Unit = { time ->
        val part = selectedVideo
        if (part != null) {
            part.trimEndInNanoseconds = NumberUtils.clampLong(time,
                    MathUtils.atMostLong(part.trimStartInNanoseconds + 500000000L, videoDurationInNanoseconds),
                    part.durationInNanoseconds)
        } else {
            trimSettings.endTimeInNanoseconds = NumberUtils.clampLong(time,
                    MathUtils.atMostLong(startTimeInNanoseconds + 1000000000L, videoDurationInNanoseconds),
                    videoDurationInNanoseconds)
        }
    }
        set(value) {
            useTrimSettingsTime = false
            field = value
        }

    init {
        setWillNotDraw(false)
    }

    /**
     * Created on first use with the default typeface and the duration text paint's settings.
     */
    protected val drawableFont: DrawableFont by lazy {
        DrawableFont(Typeface.DEFAULT).also {
            it.paint.set(durationTextPaint)
        }
    }

    /**
     * Called on release with the thumb that was dragged, after videoState.stopSeek.
     */
    var onSeekDone: (DraggingThumb) -> Unit = { }

    /**
     * Used by scroll dragging. The else branch caps the start at video duration minus range
     * duration, so the range never passes the end: with a 10 s video and a 4 s range, a start of 8
     * s becomes 6 s and the range is 6 to 10 s.
     */
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        if (selectedVideo == null && useTrimSettingsTime) {
            trimSettings.setStartAndDuration(start, dragDuration, TimeUnit.NANOSECONDS)
        } else {
            val newStart = MathUtils.atMostLong(start, videoDurationInNanoseconds - duration)
            startTimeInNanoseconds = newStart
            endTimeInNanoseconds = newStart + duration
        }
    }

    /** Frame ids with a pending request that were not drawn in the current pass. */
    private val undrawnFrameIds = ArrayList<Int>(10000)

    /**
     * When set, all times are local to this part, limit checks and the limit color are off, and
     * frames come only from its source; changing it redraws.
     */
    var selectedVideo: VideoPart? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Setting delegates to the setter lambda, which may clamp the value, then redraws; reading
     * always goes through the getter, so a read after a write returns the clamped value.
     */
    open var startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()
        set(value) {
            setStartTimeInNanoseconds(value)
            invalidate()
        }

    open var endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()
        set(value) {
            setEndTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * The clamped time returned by the current-time setter; it is what currentTimeInNanoseconds
     * reports while the playhead is dragged, so the playhead follows the finger instead of the
     * video's reported position.
     */
    private var draggedCurrentTime: Long = 0L

    open var currentTimeInNanoseconds: Long
        get() = if (currentDraggingThumb == DraggingThumb.TIME) draggedCurrentTime else getCurrentTimeInNanoseconds()
        set(value) {
            draggedCurrentTime = setCurrentTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * True when the range starts at 0 and covers at least the maximum visible duration. Example: a
     * 10 s video with no visible limits and range 0 to 10 s gives true; the thumbs then use the
     * default color and no limit is flagged.
     */
    val hasDefaultValues: Boolean
        get() {
            val startTime = getStartTimeInNanoseconds()
            val endTime = getEndTimeInNanoseconds()
            return startTime <= 0L && endTime - startTime >= maxVisibleDurationInNano
        }

    /**
     * Set each time limitReached becomes true; since the update loop sets it on every tick while a
     * limit holds, the fade only starts once the limit is no longer met.
     */
    private var limitReachedTimeMillis: Long = 0

    private var limitReached = false
        set(value) {
            field = value
            if (value) {
                limitReachedTimeMillis = System.currentTimeMillis()
            }
        }

    /** In nanoseconds */
    private var dragStartTime: Long = 0L
    private var dragStartPosition: Float = 0f
    /**
     * Range duration snapshot taken at touch-down; scroll dragging keeps it constant and edge
     * scrolling scales its speed by it.
     */
    private var dragDuration: Long = 0L

    /** Nanoseconds per second by which the range grows while a range thumb is held beyond the span. */
    private var edgeScrollSpeed: Long = 0L

    /**
     * Shift this time in nanoseconds to the right.
     */
    private var timeViewOffset = 0L
        set(value) {
            // Scrolling the time axis moves the view by setting this; timeToPosition subtracts it,
            // so a larger offset shifts content left.
            field = value
            invalidate()
        }

    /**
     * Null when no drag is active; the update loop keeps reposting itself only while it is
     * non-null.
     */
    protected var currentDraggingThumb: DraggingThumb? = null

    /**
     * Acquired in onAttachedToWindow and released in onDetachedFromUI; while null, no thumbnails
     * are requested.
     */
    private var thumbnailGenerator: VideoThumbnailGenerator? = null

    /**
     * Example: with minVisibleTimeInNano 0 and no maximum this is the video duration; with limits
     * 2 s to 6 s and a 10 s video it is 4 s.
     */
    protected val maxVisibleDurationInNano: Long
        get() = MathUtils.atMostLong(videoDurationInNanoseconds, maxVisibleTimeInNano - minVisibleTimeInNano)

    protected val videoDurationInNanoseconds: Long
        get() = selectedVideo?.durationInNanoseconds ?: videoState.durationInNano

    private val trimDurationInNanoseconds: Long
        get() = endTimeInNanoseconds - startTimeInNanoseconds

    /**
     * Source frame rate rounded to whole frames per second, 60 when unknown; used to map frame ids
     * to times.
     */
    private val frameRate: Int
        get() = loadState.videoSource?.fetchFormatInfo()?.frameRate?.roundToInt() ?: 60

    /**
     * Durations of 0 or 1 ns count as invalid; touches are then ignored and no frames are drawn.
     */
    private val hasValidDuration
        get() = videoDurationInNanoseconds > 1

    private fun getSpanWidth() =
            width - paddingRight - paddingLeft

    /**
     * Total frames = duration in ns times fps, converted to seconds. Example: a 10 s video at 30
     * fps gives 300.
     */
    private fun getTotalFrameCount() =
            TimeUtils.convert(videoDurationInNanoseconds * frameRate, TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()

    /**
     * Jumps the zoom and offset to the current range without animation.
     */
    fun refreshFocus() =
            updateFocus(false)

    protected fun redraw() {
        invalidate()
    }

    /**
     * Zoom is video duration over range duration and the offset becomes the range start, so the
     * range fills the span. Example: 10 s video, range 2 to 4 s, zoom 5, offset 2 s;
     * timeToPosition(4 s) is paddingLeft + span * 5 * 2 / 10, the right span edge.
     */
    private fun updateFocus(animate: Boolean = true) {
        if (autoZoomEnabled) {
            // Cancelling first keeps an older zoom animation from fighting the new target.
            zoomAnimator?.cancel()
            val zoom = videoDurationInNanoseconds.toFloat() /
                    MathUtils.atLeastLong(endTimeInNanoseconds - startTimeInNanoseconds, 1L)
            val startTime = startTimeInNanoseconds
            if (animate) {
                // Zoom and offset animate together for 500 ms after a 100 ms delay; the offset
                // runs through doubles and is rounded back to nanoseconds on each frame.
                zoomAnimator = AnimatorSet().apply {
                    playTogether(
                            ObjectAnimator.ofFloat(this@TrimSlider, "timeViewZoom", timeViewZoom, zoom).apply {
                                interpolator = AccelerateDecelerateInterpolator()
                            },
                            ValueAnimator.ofObject(DoubleEvaluator(), timeViewOffset, startTime).apply {
                                addUpdateListener {
                                    timeViewOffset = (it.animatedValue as Double).roundToLong()
                                }
                                interpolator = DecelerateInterpolator()
                            }
                    )
                    duration = 500L
                    startDelay = 100L
                    start()
                }
            } else {
                timeViewZoom = zoom
                timeViewOffset = startTime
            }
        }
    }

    /**
     * With a selected part that part is always returned; otherwise the composition lookup falls
     * back to the nearest part, and draw passes an offset of 1 to get the part that follows. A
     * video loaded without composition clips is one part of its own.
     */
    private fun getPartAtNanoTime(globalTime: Long, offset: Int = 0): VideoPart? =
            selectedVideo ?: videoComposition.getVideoPartAt(globalTime, offset, fallbackToNearest = true)
                    ?: loadState.videoSource?.takeIf { offset == 0 }?.let(::VideoPart)

    /**
     * The limit color only animates when trimming the whole composition, and only within
     * limitReachedColorAnimationTime after the limit was last hit.
     */
    private fun isLimitColorAnimating(): Boolean =
            selectedVideo == null
                    && System.currentTimeMillis() - limitReachedTimeMillis < limitReachedColorAnimationTime

    /**
     * Fades from 1 to 0 over the animation time. Example: 500 ms animation, 125 ms since the
     * limit, 1 - 125 / 500 = 0.75.
     */
    private fun getLimitColorProgress(): Float =
            if (isLimitColorAnimating()) {
                1f - MathUtils.atMostLong(
                        abs(System.currentTimeMillis() - limitReachedTimeMillis),
                        limitReachedColorAnimationTime.toLong()).toFloat() / limitReachedColorAnimationTime
            } else {
                0f
            }

    /**
     * @param timeInNanoseconds time to convert
     * @return the position in the TimeSliders x axis
     */
    private fun timeToPosition(timeInNanoseconds: Long): Float {
        // Example: paddingLeft 0, span 1000 px, zoom 5, offset 2 s, minVisibleTimeInNano 0,
        // visible duration 10 s; 3 s maps to 1000 * 5 * 1 / 10 = 500 px. The divisor of at least 1
        // keeps a zero duration from dividing by zero.
        return (paddingLeft + getSpanWidth() * timeViewZoom * (timeInNanoseconds - timeViewOffset - minVisibleTimeInNano)
                / MathUtils.atLeastDouble(maxVisibleDurationInNano.toDouble(), 1.0)).toFloat()
    }

    private fun pixelsToDuration(distanceInPixel: Float): Long {
        // Inverse scale of timeToPosition without the offset: in the same setup 500 px is 1 s.
        return (distanceInPixel * maxVisibleDurationInNano / (getSpanWidth() * timeViewZoom)).roundToLong()
    }

    /**
     * @param posX           current posX
     * @param clipOutOfRange use no value which is outside of the slider
     * @return the time in the videos timeline
     */
    private fun convertPosToTime(posX: Float, clipOutOfRange: Boolean = true): Long {
        // Inverse of timeToPosition. Clipping limits only the offset from the view start to 0
        // through the video duration, so the returned time can still exceed the duration when
        // timeViewOffset is non-zero.
        val viewStart = minVisibleTimeInNano + timeViewOffset
        val offset = ((posX - paddingLeft) * maxVisibleDurationInNano / (getSpanWidth() * timeViewZoom)).roundToLong()
        return viewStart + if (clipOutOfRange) {
            RangeUtils.limit(offset, 0L, videoDurationInNanoseconds)
        } else {
            offset
        }
    }

    /**
     * In pixel
     */
    private fun createStartThumbBounds(): MultiRect {
        // The start thumb sits directly left of the range, timeLineRangeThumbWidth wide and as
        // tall as the range.
        val bounds = createSelectedRangeBounds()
        bounds.setRight(bounds.getLeft())
        bounds.setLeft(bounds.getLeft() - timeLineRangeThumbWidth)
        return bounds
    }

    /**
     * In pixel
     */
    private fun createEndThumbBounds(): MultiRect {
        // The end thumb sits directly right of the range with the same width.
        val bounds = createSelectedRangeBounds()
        bounds.setLeft(bounds.getRight())
        bounds.setRight(bounds.getRight() + timeLineRangeThumbWidth)
        return bounds
    }

    /**
     * In pixel
     */
    private fun createMarkBounds(posX: Float, posY: Float): MultiRect {
        // A rectangle of thumb mark size centred on the given point.
        return MultiRect.obtain(
                posX - timeLineRangeThumbMarkWidth / 2f,
                posY - timeLineRangeThumbMarkHeight / 2f,
                posX + timeLineRangeThumbMarkWidth / 2f,
                posY + timeLineRangeThumbMarkHeight / 2f
        )
    }

    /**
     * The playhead spans the full view height minus timeLineThumpPadding at top and bottom,
     * ignoring view padding.
     */
    private fun createCurrentTimeBounds(): MultiRect {
        val playPosition = timeToPosition(currentTimeInNanoseconds)
        val padding = timeLineThumpPadding
        return MultiRect.obtain(
                playPosition - timeLineThumbWidth / 2f,
                padding,
                playPosition + timeLineThumbWidth / 2f,
                height - padding
        )
    }

    private fun createSpanBounds(): MultiRect {
        val spanHeight = height - paddingTop - paddingBottom
        return MultiRect.obtain(
                paddingLeft,
                paddingTop,
                paddingLeft + getSpanWidth(),
                paddingTop + spanHeight
        )
    }

    /**
     * In pixel
     */
    private fun createRangeBorderBounds(): MultiRect {
        // The range grown by the thumb width horizontally and the border thickness vertically;
        // draw fills it in the thumb color and clears the inner range, leaving thumbs and borders.
        val bounds = createSelectedRangeBounds()
        bounds.extend(timeLineRangeThumbWidth, timeLineRangeBorderThickness)
        return bounds
    }

    /**
     * In pixel
     */
    private fun createSelectedRangeBounds(): MultiRect {
        // The end time is at least 1 and its position is never left of the start, so the rectangle
        // never has negative width.
        val spanHeight = (height - paddingTop).toFloat() - paddingBottom
        val startPosition = timeToPosition(startTimeInNanoseconds)
        val endPosition = MathUtils.atLeastFloat(
                timeToPosition(MathUtils.atLeastLong(endTimeInNanoseconds, 1L)),
                startPosition
        )
        return MultiRect.obtain(startPosition, paddingTop.toFloat(), endPosition, paddingTop + spanHeight)
    }

    /**
     * The full view in Pixel with padding.
     */
    private fun createFullBounds(): MultiRect {
        val spanHeight = height - paddingTop - paddingBottom
        return MultiRect.obtain(
                0,
                0,
                paddingLeft + getSpanWidth() + paddingRight,
                paddingTop + spanHeight + paddingBottom
        )
    }

    /**
     * Draws two vertical lines on the left and right edges of the mark rectangle, inset by half
     * the stroke so they stay inside it.
     */
    private fun drawThumbMarks(canvas: Canvas, bounds: MultiRect) {
        val offsetStroke = thumbMarkPaint.strokeWidth / 2f
        if (interpolateIndicatorColor) {
            val startColor = timeLineRangeThumbMarkColor
            val endColor = timeLineRangeThumbMarkLimitColor
            val fraction = NumberUtils.clampFloat(getLimitColorProgress(), 0f, 1f)
            // Linear per-channel blend. Example: fraction 0.5 between red 0 and red 255 gives
            // 127.5, rounded to 128.
            thumbMarkPaint.color = Color.argb(
                    (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * fraction).roundToInt(),
                    (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * fraction).roundToInt(),
                    (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * fraction).roundToInt(),
                    (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * fraction).roundToInt()
            )
        } else {
            thumbMarkPaint.color = timeLineRangeThumbMarkColor
        }

        canvas.drawLine(bounds.getLeft() + offsetStroke, bounds.getTop(),
                bounds.getLeft() + offsetStroke, bounds.getBottom(), thumbMarkPaint)
        canvas.drawLine(bounds.getRight() - offsetStroke, bounds.getTop(),
                bounds.getRight() - offsetStroke, bounds.getBottom(), thumbMarkPaint)
    }

    /**
     * Min and max tooltip labels, with the limit duration as format argument when the matching
     * flag is on.
     */
    private fun createLimitText(isMin: Boolean): String {
        return if (isMin) {
            if (showTimeInMinLabel) {
                context.getString(R.string.trim_slider_min_label,
                        TimeFormatter.format(trimSettings.minimumDurationInNanoseconds))
            } else {
                context.getString(R.string.trim_slider_min_label)
            }
        } else {
            if (showTimeInMaxLabel) {
                context.getString(R.string.trim_slider_max_label,
                        TimeFormatter.format(trimSettings.maximumDurationInNanoseconds))
            } else {
                context.getString(R.string.trim_slider_max_label)
            }
        }
    }

    /**
     * Example: 75.35 s gives minutes 1 and seconds 15; the last field is tenths of a second, 350
     * ms / 100 = 3, or with frames enabled 350,000,000 ns divided by singleFrameDuration.
     */
    protected open fun formatTime(timeInNanoseconds: Long): String {
        val totalSeconds = TimeUtils.convert(timeInNanoseconds, TimeUnit.NANOSECONDS, TimeUnit.SECONDS)
        val minutes = totalSeconds / 60
        val seconds = totalSeconds - 60 * minutes
        val frame = (if (displayFrameInsteadOfFractionOfSecond) {
            timeInNanoseconds % 1000000000L / singleFrameDuration
        } else {
            TimeUtils.convert(timeInNanoseconds, TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS) % 1000 / 100
        }).toInt()

        return resources.getString(R.string.trim_slider_time_format, minutes, seconds, frame)
    }

    /**
     * Runs once per posted frame while a thumb is held, passing its own start time as lastTime so
     * each tick knows the time elapsed.
     */
    private fun startHandleUpdateLoop(lastTime: Long = System.currentTimeMillis()) {
        val now = System.currentTimeMillis()
        val thumb = currentDraggingThumb
        if (thumb == DraggingThumb.START || thumb == DraggingThumb.END) {
            val speed = edgeScrollSpeed
            val elapsed = now - lastTime
            if (autoZoomEnabled && elapsed > 0L && speed != 0L) {
                // speed / (1000 / elapsed) is speed * elapsed / 1000. Example: 2,000,000,000 ns
                // per second over 16 ms gives 32,000,000 ns; a negative step moves the start left,
                // a positive one the end right.
                val step = (speed / (1000f / elapsed)).roundToLong()
                if (step < 0L) {
                    startTimeInNanoseconds += step
                } else {
                    endTimeInNanoseconds += step
                }
                // Moves the view with the growing edge while keeping it at least rubberBandOffset
                // pixels from the span edge.
                timeViewOffset = NumberUtils.clampLong(
                        timeViewOffset + step,
                        startTimeInNanoseconds - pixelsToDuration(rubberBandOffset),
                        endTimeInNanoseconds - pixelsToDuration(getSpanWidth() - rubberBandOffset)
                )
            }
        }

        val currentTooltip = tooltip
        // Time the tooltip shows and is placed at; scroll dragging reports the range start and no
        // drag gives -1, which shows no time.
        val thumbTime = when (currentDraggingThumb) {
            DraggingThumb.SCROLL -> startTimeInNanoseconds
            DraggingThumb.START -> startTimeInNanoseconds
            DraggingThumb.TIME -> currentTimeInNanoseconds
            DraggingThumb.END -> endTimeInNanoseconds
            null -> -1L
        }

        val trimDuration = trimDurationInNanoseconds
        // The +1 and -1 ns tolerances let values clamped exactly to a limit count as reached.
        val belowMinimum = checkLimits && selectedVideo == null && trimDuration < trimSettings.minimumDurationInNanoseconds
        val minimumReached = checkLimits && selectedVideo == null && trimDuration <= trimSettings.minimumDurationInNanoseconds + 1L
        val maximumReached = checkLimits && selectedVideo == null && trimDuration >= trimSettings.maximumDurationInNanoseconds - 1L
        val atVideoStart = startTimeInNanoseconds <= 0L
        val atVideoEnd = endTimeInNanoseconds >= videoDurationInNanoseconds

        // With default values nothing is flagged; a range thumb flags at its video edge or a
        // duration limit, scroll and playhead dragging flag at either video edge.
        limitReached = if (!hasDefaultValues) {
            when (currentDraggingThumb) {
                null -> false
                DraggingThumb.START -> atVideoStart || minimumReached || maximumReached
                DraggingThumb.END -> atVideoEnd || minimumReached || maximumReached
                else -> atVideoStart || atVideoEnd
            }
        } else {
            false
        }

        if (currentTooltip != null) {
            val draggingThumb = currentDraggingThumb
            // Limit text wins unless the thumb is also at its video edge while the maximum is
            // reached, then "too short" text when below the minimum, else the formatted time.
            if ((minimumReached || maximumReached)
                    && (draggingThumb == DraggingThumb.START && (!atVideoStart || !maximumReached)
                            || draggingThumb == DraggingThumb.END && (!atVideoEnd || !maximumReached))) {
                currentTooltip.setText(createLimitText(minimumReached))
                currentTooltip.updatePosition(timeToPosition(thumbTime), -5 * uiDensity)
            } else if (belowMinimum && currentDraggingThumb != DraggingThumb.TIME) {
                currentTooltip.setText(context.getString(R.string.trim_slider_too_short))
                currentTooltip.updatePosition(timeToPosition(thumbTime), -5 * uiDensity)
            } else if (thumbTime >= 0L) {
                currentTooltip.setText(formatTime(thumbTime))
                currentTooltip.updatePosition(timeToPosition(thumbTime), -5 * uiDensity)
            }
        }

        // Reposting through post keeps the loop on the UI thread; it stops on the first tick after
        // release clears the thumb.
        if (currentDraggingThumb != null) {
            post { startHandleUpdateLoop(now) }
        }
    }

    /**
     * Ids are collected first and removed after the loop, because removing from the map while
     * iterating it would throw.
     */
    private fun releaseFrames(drop: List<Int>) {
        requestLock.withLock {
            val releasedIds = ArrayList<Int>()
            for ((frameId, request) in pendingRequests) {
                if (drop.contains(frameId)) {
                    request.close()
                    releasedIds.add(frameId)
                }
            }
            for (frameId in releasedIds) {
                pendingRequests.remove(frameId)
            }
        }
    }

    private fun getFrameBitmap(frameId: Int): Bitmap? {
        // A frame id is converted to seconds and divided by the frame rate. Example: id 45 at 30
        // fps gives 1.5 s, converted to the part's local time when no part is selected.
        var time = TimeUtils.convertInt(frameId, TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / frameRate
        val part = selectedVideo
        val source: VideoSource
        if (part != null) {
            source = part.videoSource
        } else {
            val framePart = getPartAtNanoTime(time) ?: return null
            time = framePart.toLocalTime(time)
            source = framePart.videoSource
        }

        val cache = cacheLock.read { frameCache[source] }
        // A request is needed only when this exact time is not cached and no request for this id
        // is listed.
        val needsRequest = cacheLock.read {
            !(cache != null && cache.contains(time) || pendingRequests.containsKey(frameId))
        }

        if (needsRequest) {
            requestLock.withLock {
                // Thumbnails are requested height by height pixels with the frame id as payload;
                // the callback later stores the result.
                val request = thumbnailGenerator?.requestThumbnail(source, time, height, height, frameId.toLong(), frameRequestCallback)
                if (request != null) {
                    pendingRequests[frameId] = request
                }
            }
        }

        // The nearest cached entry is used, so a neighbouring frame is shown while the exact one
        // loads.
        val entry = cacheLock.read {
            frameCache[source]?.getNearestEntry(time)
        }
        return entry?.value
    }

    /**
     * Drops caches of sources that no longer appear in the composition, only when no part is
     * selected, then animates the focus to the current range.
     */
    protected fun releaseUnusedFrames() {
        if (selectedVideo == null) {
            cacheLock.write {
                val unusedSources = ArrayList(frameCache.keys)
                for (part in videoComposition.videos) {
                    unusedSources.remove(part.videoSource)
                }
                for (source in unusedSources) {
                    frameCache.remove(source)
                }
            }
        }

        updateFocus(true)
    }

    override fun draw(canvas: Canvas) {
        // Every rect obtained below is pushed to and attached to this pool, and recycle at the end
        // returns them all.
        val pool = RecyclerPool.provider.obtain()
        super.draw(canvas)
        val defaultValues = hasDefaultValues
        val drawInside = drawInsideSelectedArea && !defaultValues
        val cornerRadius = timeLineRangeCornerRadius

        val fullBounds = createFullBounds()
        pool.recyclables.push(fullBounds)
        pool.attach(fullBounds)
        val spanBounds = createSpanBounds()
        pool.recyclables.push(spanBounds)
        pool.attach(spanBounds)
        val selectedRangeBounds = createSelectedRangeBounds()
        pool.recyclables.push(selectedRangeBounds)
        pool.attach(selectedRangeBounds)
        val rangeBorderBounds = createRangeBorderBounds()
        pool.recyclables.push(rangeBorderBounds)
        pool.attach(rangeBorderBounds)
        val currentTimeBounds = createCurrentTimeBounds()
        pool.recyclables.push(currentTimeBounds)
        pool.attach(currentTimeBounds)
        val startMarkBounds = createMarkBounds(
                (selectedRangeBounds.getLeft() + rangeBorderBounds.getLeft()) / 2,
                rangeBorderBounds.centerY()
        )
        pool.recyclables.push(startMarkBounds)
        pool.attach(startMarkBounds)
        val endMarkBounds = createMarkBounds(
                (selectedRangeBounds.getRight() + rangeBorderBounds.getRight()) / 2,
                rangeBorderBounds.centerY()
        )
        pool.recyclables.push(endMarkBounds)
        pool.attach(endMarkBounds)

        // Number of thumbnails that fit the span at the target width-to-height aspect, e.g. a 1000
        // by 50 px span at aspect 0.5 gives 40.
        val framesOnScreen = spanBounds.getWidth() / (spanBounds.getHeight() * targetFrameImageAspect)
        val totalFrames = getTotalFrameCount()
        val frameStep = MathUtils.toStepSize((totalFrames / framesOnScreen).roundToInt())
        val zoomStep = MathUtils.toStepSize(timeViewZoom.roundToInt())
        // Thumbnails across the whole zoomed timeline; frameWidth divides the zoomed span width by
        // this count, so each thumbnail covers one slot.
        val thumbnailCount = totalFrames / MathUtils.atLeastInt(frameStep, 1) * zoomStep
        val frameWidth = spanBounds.getWidth() * timeViewZoom / thumbnailCount
        val videoDuration = videoDurationInNanoseconds
        // The later of time 0 and minVisibleTimeInNano; nothing is drawn left of it.
        val startPosition = MathUtils.atLeastFloat(timeToPosition(0L), timeToPosition(minVisibleTimeInNano))
        val videoEndPosition = timeToPosition(videoDuration)
        val endPosition = MathUtils.atMostFloat(
                videoEndPosition,
                timeToPosition(maxVisibleTimeInNano).takeIf { it > -1f } ?: Float.MAX_VALUE
        )
        // A negative start is reduced modulo frameWidth so frames stay aligned: start -250 with
        // width 100 begins at -50.
        val frameStart = if (startPosition < 0f) startPosition % frameWidth else startPosition

        // Source area of the thumbnail bitmap, recycled with the draw pool.
        val frameSourceRect = RectRecycler.obtain()
        val rectPool = RecyclerPool.provider.obtain()
        rectPool.attachRect(frameSourceRect)
        pool.recyclables.push(rectPool)
        pool.attach(rectPool)

        val frameBounds = MultiRect.obtain(frameStart, spanBounds.getTop(), frameWidth + frameStart, spanBounds.getBottom())
        pool.recyclables.push(frameBounds)
        pool.attach(frameBounds)

        val hasSelectedVideo = selectedVideo != null

        if (thumbnailCount > 0 && hasValidDuration) {
            // A separate layer lets the outside-area DST_IN paint fade only the frames, not the
            // rest of the view.
            canvas.saveLayer(fullBounds, null, Canvas.ALL_SAVE_FLAG)
            undrawnFrameIds.clear()
            // Seeded with all pending ids; each drawn frame removes its id, and the rest are
            // released after drawing.
            requestLock.withLock {
                undrawnFrameIds.addAll(pendingRequests.keys)
            }
            try {
                while (frameBounds.getLeft() < fullBounds.getRight()) {
                    val frameTime = convertPosToTime(frameBounds.getLeft(), false)
                    // The time is rounded to a thumbnail slot and scaled to a frame id. Example:
                    // 50 slots, 300 frames, 10 s video, 2.1 s gives 10.5, rounded to 11, and 11 *
                    // 300 / 50 = 66.
                    val framePosition = frameTime.toDouble() * thumbnailCount / videoDuration
                    var frameId = framePosition.roundToInt() * totalFrames / thumbnailCount
                    val part = getPartAtNanoTime(MathUtils.atLeastLong(frameTime, 1L))
                    // Where no part exists the slot is skipped by one frame width.
                    if (part == null) {
                        frameBounds.offset(frameBounds.getWidth(), 0f)
                        continue
                    }

                    val partEndPosition = if (hasSelectedVideo) {
                        endPosition
                    } else {
                        MathUtils.atMostFloat(endPosition, timeToPosition(part.globalEndInNanoseconds))
                    }
                    // A frame crossing the visible start or the current part's end is drawn
                    // clipped.
                    val isClipped = frameBounds.getLeft() < startPosition || frameBounds.getRight() > partEndPosition

                    if (!hasSelectedVideo) {
                        // Keeps the id inside the current part, so a frame near a boundary never
                        // shows the neighbouring part's content.
                        frameId = NumberUtils.clampInt(
                                frameId,
                                (part.globalStartInNanoseconds * totalFrames / videoDuration).toInt() + 1,
                                (part.globalEndInNanoseconds * totalFrames / videoDuration).toInt()
                        )
                    }

                    undrawnFrameIds.remove(frameId)
                    val bitmap = getFrameBitmap(frameId) ?: BitmapConstants.EMPTY

                    // The source rectangle is derived by generateCenteredRect from the frame and
                    // bitmap sizes and reused for bitmaps of the same size.
                    if (bitmap.width != frameSourceRect.width() || bitmap.height != frameSourceRect.height()) {
                        MultiRect.generateCenteredRect(
                                MultiRect.obtainIn(pool),
                                frameBounds.getWidth().roundToInt(),
                                frameBounds.getHeight().roundToInt(),
                                bitmap.width,
                                bitmap.height,
                                true
                        ).round(frameSourceRect)
                    }

                    if (isClipped) {
                        val clipBounds = MultiRect.obtainCopyIn(pool, frameBounds)
                        clipBounds.setLeft(MathUtils.atLeastFloat(clipBounds.getLeft(), startPosition))
                        clipBounds.setRight(MathUtils.atMostFloat(clipBounds.getRight(), partEndPosition))
                        canvas.saveLayer(clipBounds, null, Canvas.ALL_SAVE_FLAG)
                    }

                    canvas.drawBitmap(bitmap, frameSourceRect, frameBounds, fillPaint)

                    if (isClipped) {
                        canvas.restore()
                        // After a frame clipped at the part end, the next frame starts exactly at
                        // that end.
                        if (frameBounds.getLeft() < partEndPosition) {
                            frameBounds.offsetTo(partEndPosition, frameBounds.getTop())
                            continue
                        }
                        // Continue at the start of the following video part, if there is one.
                        val nextPart = getPartAtNanoTime(MathUtils.atLeastLong(frameTime, 1L), 1)
                        // A following part is only used if it starts at or after the current
                        // part's end; the next frame begins one pixel after its start position.
                        if (nextPart != null && nextPart.globalStartInNanoseconds >= part.globalEndInNanoseconds) {
                            frameBounds.offsetTo(timeToPosition(nextPart.globalStartInNanoseconds) + 1, frameBounds.getTop())
                            continue
                        }
                        break
                    }

                    frameBounds.offset(frameBounds.getWidth(), 0f)
                }
            } finally {
                // In finally so the outside shading and the restore matching the layer always run
                // even if drawing a frame throws.
                if (drawOutsideSelectedArea) {
                    val leftOutside = MultiRect.obtainCopyIn(pool, fullBounds)
                    leftOutside.setRight(selectedRangeBounds.getLeft())
                    canvas.drawRect(leftOutside, outsideAreaPaint)
                    val rightOutside = MultiRect.obtainCopyIn(pool, fullBounds)
                    rightOutside.setLeft(selectedRangeBounds.getRight())
                    canvas.drawRect(rightOutside, outsideAreaPaint)
                }
                canvas.restore()
            }
        }

        // Requests for frames that were not drawn in this pass are closed and forgotten.
        releaseFrames(undrawnFrameIds)

        // A layer of its own so clearPaint cuts only the border shape, not the frames below.
        canvas.saveLayer(rangeBorderBounds, null, Canvas.ALL_SAVE_FLAG)
        if (controlsEnabled) {
            if (defaultValues) {
                thumbPaint.color = timeLineRangeThumbHasDefaultColor
            } else if (interpolateIndicatorColor) {
                val startColor = timeLineRangeThumbColor
                val endColor = timeLineRangeThumbLimitReachedColor
                val fraction = NumberUtils.clampFloat(getLimitColorProgress(), 0f, 1f)
                thumbPaint.color = Color.argb(
                        (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * fraction).roundToInt(),
                        (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * fraction).roundToInt(),
                        (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * fraction).roundToInt(),
                        (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * fraction).roundToInt()
                )
            } else if (getLimitColorProgress() > 0.9) {
                // Without interpolation the color snaps back once progress drops below 0.9, i.e.
                // after the first tenth of the animation time, 50 ms of 500.
                thumbPaint.color = timeLineRangeThumbLimitReachedColor
            } else {
                thumbPaint.color = timeLineRangeThumbColor
            }
            canvas.drawRoundRect(rangeBorderBounds, cornerRadius, cornerRadius, thumbPaint)
            canvas.drawRect(selectedRangeBounds, clearPaint)
        }
        if (drawInside) {
            // DST_OVER places the selected area color behind the border layer, visible only inside
            // the cleared range.
            canvas.drawRect(selectedRangeBounds, selectedAreaPaint)
        }
        canvas.restore()

        if (controlsEnabled) {
            drawThumbMarks(canvas, startMarkBounds)
            drawThumbMarks(canvas, endMarkBounds)
        }

        if (advancedInformationMode && controlsEnabled) {
            // Never negative, so an inverted range shows no label.
            val duration = MathUtils.atLeastLong(endTimeInNanoseconds - startTimeInNanoseconds, 0L)
            if (duration > 0L) {
                val text = formatTime(duration)
                val textBounds = drawableFont.obtainTextBounds(text, 12 * uiDensity)
                pool.recyclables.push(textBounds)
                pool.attach(textBounds)
                val backgroundBounds = MultiRect.obtain(textBounds)
                val margin = 8
                backgroundBounds.extend(uiDensity * margin, margin * uiDensity)
                pool.recyclables.push(backgroundBounds)
                pool.attach(backgroundBounds)
                canvas.save()
                try {
                    // Aligns the label's right edge with the range's right edge, capped at the
                    // view, and its top with the range top; the text is then drawn at the
                    // translated origin.
                    canvas.translate(
                            MathUtils.atMostFloat(selectedRangeBounds.getRight(), fullBounds.getRight())
                                    - backgroundBounds.getWidth() - backgroundBounds.getLeft(),
                            selectedRangeBounds.getTop() - backgroundBounds.getTop()
                    )
                    canvas.drawRect(backgroundBounds, durationBackgroundPaint)
                    canvas.drawText(text, 0f, 0f, drawableFont.paint)
                } finally {
                    canvas.restore()
                }
            }
        }

        // The playhead is hidden while a range thumb is dragged or the range is scrolled.
        if (currentDraggingThumb == DraggingThumb.TIME || currentDraggingThumb == null) {
            canvas.drawRoundRect(currentTimeBounds, currentTimeBounds.width(), currentTimeBounds.width(), timeThumbPaint)
        }

        // Keep redrawing while the limit color fades out.
        if (getLimitColorProgress() > 0.0001f) {
            postInvalidate()
        }
        // Returns every rect of this pass to its pools; anything drawn after this would use
        // recycled objects.
        pool.recycle()
    }

    /**
     * Hit testing, dragging and release all run here; each event is wrapped in a
     * TransformedMotionEvent recycled with the pool.
     */
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        val pool = RecyclerPool.provider.obtain()
        val handled = if (hasValidDuration) {
            val event = TransformedMotionEvent.obtain(rawEvent)
            pool.recyclables.push(event)
            pool.attach(event)
            if (event.isDown()) {
                // Snapshot of the range at touch-down; scroll dragging offsets from dragStartTime
                // and keeps dragDuration constant.
                dragStartPosition = timeToPosition(startTimeInNanoseconds)
                dragStartTime = startTimeInNanoseconds
                dragDuration = endTimeInNanoseconds - startTimeInNanoseconds

                // Hit test order is start thumb, end thumb, playhead, then scrolling, each with a
                // touch margin. Without auto zoom any touch drags the playhead.
                val touched = run {
                    if (controlsEnabled) {
                        val bounds = createStartThumbBounds()
                        pool.recyclables.push(bounds)
                        pool.attach(bounds)
                        bounds.addMargin(timeLineRangeThumbTouchOffset)
                        if (event.isInside(bounds)) {
                            currentDraggingThumb = DraggingThumb.START
                            return@run true
                        }
                    }
                    if (controlsEnabled) {
                        val bounds = createEndThumbBounds()
                        pool.recyclables.push(bounds)
                        pool.attach(bounds)
                        bounds.addMargin(timeLineRangeThumbTouchOffset)
                        if (event.isInside(bounds)) {
                            currentDraggingThumb = DraggingThumb.END
                            return@run true
                        }
                    }
                    if (autoZoomEnabled) {
                        val bounds = createCurrentTimeBounds()
                        pool.recyclables.push(bounds)
                        pool.attach(bounds)
                        bounds.addMargin(timeLineRangeThumbTouchOffset)
                        if (event.isInside(bounds)) {
                            currentDraggingThumb = DraggingThumb.TIME
                            true
                        } else if (controlsEnabled) {
                            currentDraggingThumb = DraggingThumb.SCROLL
                            true
                        } else {
                            currentDraggingThumb = null
                            false
                        }
                    } else {
                        currentDraggingThumb = DraggingThumb.TIME
                        true
                    }
                }

                // Started on every touch-down; when no thumb was grabbed it ends after one tick.
                startHandleUpdateLoop()
                if (touched) {
                    tooltip?.dismiss()
                    tooltip = ImgLyTooltip.show(this, "")
                    // Pauses playback only when pauseWhenSeeking is on; the second argument is
                    // false only for playhead dragging.
                    videoState.startSeek(
                            currentDraggingThumb != null && pauseWhenSeeking,
                            currentDraggingThumb != DraggingThumb.TIME
                    )
                }
                touched
            } else if (event.isRelease()) {
                // On release the tooltip goes away, seeking stops, onSeekDone is told the thumb,
                // and the focus animates to the new range.
                tooltip?.dismiss()
                tooltip = null
                val thumb = currentDraggingThumb
                if (thumb != null) {
                    videoState.stopSeek()
                    onSeekDone(thumb)
                    currentDraggingThumb = null
                }
                updateFocus()
                false
            } else {
                val spanBounds = createSpanBounds()
                pool.recyclables.push(spanBounds)
                pool.attach(spanBounds)
                val difference = event.obtainTransformDifference()
                pool.recyclables.push(difference)
                pool.attach(difference)

                // Duration of one pixel at the snapshot range, used to scale edge scrolling.
                val durationPerPixel = dragDuration / spanBounds.getWidth()
                val accelerationStart = spanBounds.getLeft() - accelerationOffset
                val accelerationEnd = spanBounds.getRight() + accelerationOffset
                val posX = difference.currentX
                // Speed grows with distance past the acceleration zone and is at least 1. Example:
                // 2 s range over 1000 px is 2,000,000 ns per px; 10 px beyond gives 2,000,000 * 10
                // * 20 = 400,000,000 ns per second.
                edgeScrollSpeed = (if (posX < accelerationStart) {
                    -MathUtils.atLeastFloat(durationPerPixel * (accelerationStart - posX) * 20, 1f)
                } else if (posX > accelerationEnd) {
                    MathUtils.atLeastFloat(durationPerPixel * (posX - accelerationEnd) * 20, 1f)
                } else {
                    0f
                }).roundToLong()

                // Clipped time under the finger, used by range thumb and playhead dragging.
                val time = convertPosToTime(difference.currentX)
                if (currentDraggingThumb != null) {
                    when (currentDraggingThumb) {
                        DraggingThumb.SCROLL -> {
                            val distance = difference.distanceX
                            // The shift is the drag distance in time; without auto zoom its sign
                            // is reversed.
                            val timeShift = ((if (!autoZoomEnabled) -distance else distance) * maxVisibleDurationInNano
                                    / (getSpanWidth() * timeViewZoom)).roundToLong()
                            val newStart = MathUtils.atLeastLong(dragStartTime - timeShift, 0L)
                            setStartAndDuration(newStart, dragDuration)
                            currentTimeInNanoseconds = startTimeInNanoseconds
                            // The view follows the scrolled range at once, without animation.
                            updateFocus(false)
                        }
                        DraggingThumb.START -> {
                            startTimeInNanoseconds = time
                            currentTimeInNanoseconds = startTimeInNanoseconds
                        }
                        DraggingThumb.TIME -> {
                            currentTimeInNanoseconds = time
                        }
                        DraggingThumb.END -> {
                            endTimeInNanoseconds = time
                            currentTimeInNanoseconds = endTimeInNanoseconds
                        }
                        null -> {
                        }
                    }
                    true
                } else {
                    // A move without an active thumb only seeks and reports the event as not
                    // handled.
                    currentTimeInNanoseconds = time - 1L
                    false
                }
            }
        } else {
            false
        }

        // postInvalidate redraws after every event; super.onTouchEvent only runs when this view
        // did not handle it.
        postInvalidate()
        val result = handled || super.onTouchEvent(rawEvent)
        pool.recycle()
        return result
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only one generator is acquired per attachment; it is released again on detach.
        if (thumbnailGenerator == null) {
            thumbnailGenerator = VideoThumbnailGenerator.acquire()
        }

        // Posted so layout happens after attachment completes, which runs onLayout and sets the
        // gesture exclusion areas.
        post {
            requestLayout()
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // From API 29 the left and right system gesture bands are excluded over this view, so edge
        // drags reach the slider instead of the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val systemGestureInsets = rootView.rootWindowInsets.systemGestureInsets
            systemGestureRects[0].set(0, 0, systemGestureInsets.left, height)
            systemGestureRects[1].set(
                    width - systemGestureInsets.right,
                    0,
                    width,
                    height
            )
            systemGestureExclusionRects = systemGestureRects
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (parent != null) {
            destroy = true
        }
        // Positions depend on the width, so the zoom and offset are reset to the current range
        // without animation.
        updateFocus(false)
    }

    /**
     * Releases the generator and closes every pending request under requestLock, so no later
     * callback targets a detached view.
     */
    override fun onDetachedFromUI(stateHandler: StateHandler) {
        destroy = false
        thumbnailGenerator?.release()
        thumbnailGenerator = null

        requestLock.withLock {
            pendingRequests.entries.forEach { it.value.close() }
            pendingRequests.clear()
        }
        super.onDetachedFromUI(stateHandler)
    }

    companion object {
        /**
         * These defaults are read when each view is constructed, so changing them only affects
         * views created afterwards.
         */
        @JvmField
        var showTimeInMinLabelDefault = false

        @JvmField
        var showTimeInMaxLabelDefault = false

        @JvmField
        var displayFrameInsteadOfFractionOfSecondDefault = false

        @JvmField
        var defaultTargetFrameImageAspect = 0.3409091f

        @JvmField
        var defaultTimeLineOutsideAlpha: Float = 0.3f

        /** The default sizes are in dp and get scaled by the ui density. */
        @JvmField
        var defaultTimeLineThumpPadding: Float = 4f

        @JvmField
        var defaultTimeLineThumbWidth: Float = 4f

        @JvmField
        var defaultTimeLineRangeCornerRadius: Float = 4f

        @JvmField
        var defaultTimeLineRangeThumbWidth: Float = 24f

        @JvmField
        var defaultTimeLineRangeBorderThickness: Float = 4f

        @JvmField
        var defaultTimeLineRangeThumbMarkWidth: Float = 8f

        @JvmField
        var defaultTimeLineRangeThumbMarkHeight: Float = 20f

        @JvmField
        var defaultTimeLineRangeThumbMarkThickness: Float = 2f

        /**
         * Margin in dp added around the thumbs and playhead for hit testing.
         */
        @JvmField
        var defaultTimeLineRangeThumbTouchOffset: Float = 46f

        @JvmField
        var defaultAccelerationOffset: Float = 23f

        /**
         * Milliseconds.
         */
        @JvmField
        var defaultLimitReachedColorAnimationTime = 500L

        /** The default colors are color resource ids. */
        @JvmField
        var defaultTimeLineThumbColor: Int = coreui.R.color.trim_slider_thumb

        @JvmField
        var defaultTimeLineRangeThumbHasDefaultColor: Int = coreui.R.color.trim_slider_range_default

        @JvmField
        var defaultTimeLineRangeThumbLimitReachedColor: Int = coreui.R.color.trim_slider_limit_reached

        @JvmField
        var defaultTimeLineRangeThumbMarkLimitColor: Int = coreui.R.color.trim_slider_mark_limit

        @JvmField
        var defaultTimeLineRangeThumbColor: Int = coreui.R.color.trim_slider_range_thumb

        @JvmField
        var defaultTimeLineRangeThumbMarkColor: Int = coreui.R.color.trim_slider_thumb

        @JvmField
        var defaultDurationTimeBackgroundColor: Int = coreui.R.color.trim_slider_duration_background

        @JvmField
        var defaultDurationTimeTextColor: Int = coreui.R.color.trim_slider_duration_text

        @JvmField
        var defaultTimeLineSelectedAreaColor: Int = coreui.R.color.trim_slider_selected_area
    }

    /**
     * SCROLL moves the whole range while keeping its duration.
     */
    enum class DraggingThumb {
        SCROLL,

        /**
         * The start thumb of the selected range.
         */
        START,

        /**
         * The thumb of the current time.
         */
        TIME,
        /**
         * The end thumb of the selected range.
         */
        END
    }
}
