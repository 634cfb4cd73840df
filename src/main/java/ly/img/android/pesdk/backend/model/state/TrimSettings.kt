/*
 * Holds a video's trim range as stored settings values in nanoseconds and works out the effective
 * range from them. The setters store start, end, minimum and maximum length, mostly clamping each
 * against the others. The clamped getters rebuild a consistent range on every read from the raw
 * values and the duration held by VideoState. An end time of zero or less means unset and falls
 * back to the video length. clampedStartTime depends on clampedEndTime, and reading clampedEndTime
 * can itself write the end time, so a read may change stored state.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import features.Feature
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TimeUtils

/**
 * Settings class to configure the trim processor
 */
open class TrimSettings : ImglySettings {

    /**
     * Set the maximum trim video length.
     *
     * @param value the maximum video length in nanoseconds, a negative value removes the limit
     */
    fun setMaximumVideoLength(value: Long) {
        // Non-negative values are raised to at least 500_000_000 ns, so 200_000_000 is stored as
        // 500_000_000. Any negative value is stored as -1, which maximumVideoLength reads as no
        // limit.
        maximumVideoLengthInNanosecondsValue =
            if (value >= 0) value.coerceAtLeast(500_000_000) else -1
    }

    /**
     * Set the maximum video length.
     *
     * @param value the maximum video length
     * @param unit the time unit
     */
    fun setMaximumVideoLength(value: Long, unit: TimeUnit) {
        // Converts to nanoseconds and delegates, so the same floor and the same
        // negative-means-unlimited rule apply.
        setMaximumVideoLength(TimeUtils.convert(value, unit, TimeUnit.NANOSECONDS))
    }

    /**
     * Set the minimum video length in nanoseconds.
     *
     * @param value the minimum video length in nanoseconds
     */
    fun setMinimalVideoLength(value: Long) {
        // There is no negative case here: every value, including zero or a negative one, is raised
        // to the 500_000_000 ns floor.
        minimalVideoLengthValue = value.coerceAtLeast(500_000_000)
    }

    /**
     * Set the minimum video length
     *
     * @param value the minimum video length
     * @param unit the time unit
     */
    fun setMinimalVideoLength(value: Long, unit: TimeUnit) {
        // Converts to nanoseconds first, so the floor is applied after conversion.
        setMinimalVideoLength(TimeUtils.convert(value, unit, TimeUnit.NANOSECONDS))
    }

    /**
     * Set the trim range by start and duration.
     *
     * @param startTime the start time in the given time format
     * @param duration the duration in the given time format
     * @param unit the time format to use
     */
    fun setTrimRange(startTime: Long, duration: Long, unit: TimeUnit) {
        val startInNanoseconds = TimeUtils.convert(startTime, unit, TimeUnit.NANOSECONDS)
        val durationInNanoseconds = TimeUtils.convert(duration, unit, TimeUnit.NANOSECONDS)

        // Pulls the start back so that start plus duration fits in the video. With a 10 s video,
        // start 8 s and duration 5 s, the start becomes 5 s and the end 10 s. An unknown duration
        // (1 or less) pulls nothing back.
        val clampedStart = if (videoLength <= 1) startInNanoseconds
            else startInNanoseconds.coerceAtMost(videoLength - durationInNanoseconds)

        // The start is written before setEndTime because setEndTime clamps the end relative to the
        // stored start.
        startTimeValue = clampedStart
        setEndTime(clampedStart + durationInNanoseconds)
    }

    /**
     * Set the start time. Unless end frame shifting is allowed or the video length is still
     * unknown, the value is clamped relative to the clamped end time and the minimal and maximum
     * video length.
     */
    fun setStartTime(value: Long) {
        // Without shifting, the start is kept within the window that the current end allows. With
        // an effective end of 10 s, a max of 6 s and a min of 0.5 s, a start of 2 s becomes
        // clamp(2, 4, 9.5) = 4 s.
        if (!allowEndFrameShiftingValue && videoLength > 1) {
            with(clampedEndTime) {
                startTimeValue = MathUtils.clamp(
                    value,
                    (this - maximumVideoLength).coerceAtLeast(0),
                    (this - minimalVideoLength).coerceAtLeast(0),
                )
            }
            return
        }

        // With shifting allowed or a duration of 1 or less (unknown), the start is stored
        // unclamped; clampedStartTime still bounds it on read.
        startTimeValue = value
    }

    final override fun isFeatureEnabled(feature: Feature?): Boolean {
        // A null feature counts as enabled; otherwise the answer comes from hasFeature.
        return feature?.let { hasFeature(it) } ?: true
    }

    /**
     * Returns the current end time.
     * It is clamped to the range given by the start time, *minimalVideoLength*,
     * *maximumVideoLength* and the video length.
     *
     * @see .getMaximumVideoLength
     * @see .getMinimalVideoLength
     */
    val clampedEndTime: Long
        get() {
            // A duration of 1 or less is treated as unknown, so the upper bounds below become
            // effectively uncapped.
            val videoLength = videoLength.takeIf { it > 1 } ?: Long.MAX_VALUE

            // Both bounds are measured from the raw stored start, not from clampedStartTime, which
            // avoids the mutual recursion between the two getters.
            val start = startTimeValue

            var selectedEndTime = endTimeValue
            if (selectedEndTime <= 0) {
                // An unset end falls back to the real duration, not the substituted
                // Long.MAX_VALUE. When a maximum limit is set, that fallback is also written back
                // through setEndTime, so this getter has a side effect.
                selectedEndTime = this.videoLength
                if (maximumVideoLengthInNanosecondsValue != -1L) {
                    setEndTime(selectedEndTime)
                }
            }

            // Keeps the end between start plus minimum and start plus maximum, both capped at the
            // video length. With start 2 s, min 0.5 s, max 6 s and a 10 s video, an unset end
            // gives clamp(10, 2.5, 8) = 8 s.
            return MathUtils.clamp(
                selectedEndTime,
                (minimalVideoLength + start).coerceAtMost(videoLength),
                (start + maximumVideoLength).coerceAtMost(videoLength),
            )
        }

    /**
     * Returns the clamped end time, or the video length if the clamped end time is not positive.
     *
     * @see .getClampedEndTime
     */
    val trimLength: Long
        get() {
            val endTime = clampedEndTime
            // A non-positive clamped end, which can happen with a zero duration, falls back to the
            // video length.
            return if (endTime > 0) endTime else videoLength
        }

    /**
     * Returns *trimLength - clampedStartTime*
     *
     * @see .trimLength
     *
     * @see .getClampedStartTime
     */
    val remainingDuration: Long
        get() = trimLength - clampedStartTime

    /**
     * Set the end time. Unless end frame shifting is allowed or the video length is still unknown,
     * positive values are clamped relative to the start time, the minimal and maximum video length
     * and the video length.
     */
    fun setEndTime(value: Long) {
        // Zero and negative values are stored as the unset marker without clamping. The write is
        // skipped when the value is already stored.
        if (value <= 0) {
            if (endTimeValue != value) {
                this.endTimeValue = value
            }
            return
        }

        if (allowEndFrameShiftingValue) {
            // clampedStartTime is read before the new end is written, so the start is clamped
            // against the previous end and then frozen into storage.
            startTimeValue = clampedStartTime
            endTimeValue = value
            return
        }

        val minStartTime = startTimeValue
        // A duration of 1 or less is unknown, as in clampedEndTime: the end is then stored as
        // given, and clampedEndTime bounds it once the duration is known.
        val videoLength = videoLength.takeIf { it > 1 } ?: run {
            endTimeValue = value
            return
        }
        // With start 2 s, min 0.5 s, max 6 s and a 10 s video, a requested end of 9 s is stored as
        // clamp(9, 2.5, 8) = 8 s.
        endTimeValue = MathUtils.clamp(
            value,
            (minimalVideoLength + minStartTime).coerceAtMost(videoLength),
            (minStartTime + maximumVideoLength).coerceAtMost(videoLength),
        )
    }

    /**
     * Revert all settings to this settings
     */
    override fun reset() {
        // The parent restores its defaults first. The trim range is then forced back to start 0
        // with an unset end, but only while the trim feature is enabled.
        super.reset()
        if (isFeatureEnabled(Feature.TRIM)) {
            startTimeValue = 0
            endTimeValue = -1
        }
    }

    /**
     * Get the maximum possible video length which is determined by the video and the
     * maximumVideoLengthInNanosecondsValue value.
     *
     * @return the maximum possible video length.
     */
    val maximumVideoLength: Long
        get() {
            val maxSetByUser = maximumVideoLengthInNanosecondsValue
            // Only a positive stored limit applies; the -1 marker falls through to the full video
            // length.
            return if (maxSetByUser > 0) {
                // A limit longer than the video is cut to the video length, and one shorter than
                // the minimum is raised to it. A 20 s limit on a 10 s video yields 10 s.
                MathUtils.clamp(
                    maxSetByUser,
                    minimalVideoLengthValue,
                    videoLength,
                )
            } else {
                videoLength
            }
        }

    /**
     * Get the minimum possible video length, given by the minimalVideoLengthValue value.
     *
     * @return the minimum possible video length.
     */
    val minimalVideoLength: Long
        get() = minimalVideoLengthValue

    /** The range under the names TrimSlider uses: the clamped start and end, and the length limits. */
    var startTimeInNanoseconds: Long get() = clampedStartTime; set(value) = setStartTime(value)
    var endTimeInNanoseconds: Long get() = clampedEndTime; set(value) = setEndTime(value)
    val minimumDurationInNanoseconds: Long get() = minimalVideoLength
    val maximumDurationInNanoseconds: Long get() = maximumVideoLength
    fun setStartAndDuration(start: Long, duration: Long, unit: TimeUnit) = setTrimRange(start, duration, unit)

    /**
     * Get the clamped start time. The start time is clamped between
     * clamped end time - [.getMaximumVideoLength] and clamped end time - [.getMinimalVideoLength].
     *
     * @see .getClampedEndTime
     *
     * @see .getMaximumVideoLength
     */
    val clampedStartTime: Long
        get() {
            // Reading clampedEndTime can persist a fallback end first.
            val end = clampedEndTime
            // Bounds the start so the range is at most maximumVideoLength and at least
            // minimalVideoLength long, never below 0. With end 8 s, max 6 s and min 0.5 s, a start
            // of 1 s becomes 2 s.
            return MathUtils.clamp(
                startTimeValue,
                (end - maximumVideoLength).coerceAtLeast(0),
                (end - minimalVideoLength).coerceAtLeast(0),
            )
        }

    /**
     * Get the total length of the video.
     *
     * @return the video length
     */
    val videoLength: Long
        get() {
            // The duration is taken from the shared VideoState model on each read, so every
            // derived value follows changes to the loaded video.
            return getStateModel(VideoState::class).durationInNano
        }

    //region ###################### Serializer
    @JvmOverloads
    constructor(inParcel: Parcel? = null) : super(inParcel)

    /**
     * Delegates entirely to the parent clone.
     */
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Values for forceTrimMode, whose default is SILENT.
     */
    enum class ForceTrim {
        ALWAYS,
        SILENT,
        IF_NEEDED,
    }
    //endregion

    companion object {
        /**
         * Keys passed to the ValueImp delegates below to name each stored value.
         */
        private const val MUTE_STATE = "TrimSettings.MUTE_STATE"
        private const val START_TIME = "TrimSettings.START_TIME"
        private const val END_TIME = "TrimSettings.END_TIME"
        private const val MIN_TIME = "TrimSettings.MIN_TIME"
        private const val MAX_TIME = "TrimSettings.MAX_TIME"

        /**
         * @suppress
         */
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings {
                // Builds the settings through the Parcel constructor, which hands the parcel to
                // ImglySettings to restore the stored values.
                return TrimSettings(source)
            }

            override fun newArray(size: Int): Array<TrimSettings?> {
                // The array starts filled with nulls, as Parcelable.Creator expects.
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Configures if and how trimming is forced to the allowed max/min values.
     */
    var forceTrimMode: ForceTrim by ImglySettings.ValueImp(
        ForceTrim.SILENT,
        ForceTrim::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        Feature.TRIM,
        null,
        null,
        null,
        null,
    )

    /**
     * If this is true the video should be muted. Its used to mute the audio in video trimming.
     */
    var isMuted: Boolean by ImglySettings.ValueImp(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf(MUTE_STATE),
        null,
        null,
        null,
        null,
        null,
    )

    /**
     * Private and false by default. When true, setStartTime stores raw values, and setEndTime
     * stores the end unclamped after freezing the current clamped start.
     */
    private var allowEndFrameShiftingValue: Boolean by ImglySettings.ValueImp(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf(MUTE_STATE),
        null,
        null,
        null,
        null,
        null,
    )

    /**
     * If you do not need intermediate values there is a getter that already sanitized and calculated
     * the values for you. See: [.getClampedStartTime]
     *
     * @see .getClampedStartTime
     */
    private var startTimeValue: Long by ImglySettings.ValueImp(
        0L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(START_TIME),
        Feature.TRIM,
        null,
        null,
        null,
        null,
    )

    /**
     * If you do not need intermediate values there is a getter that already sanitized and calculated
     * the values for you. See: [.getClampedEndTime]
     *
     * @see .getClampedEndTime
     */
    private var endTimeValue: Long by ImglySettings.ValueImp(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(END_TIME),
        Feature.TRIM,
        null,
        null,
        null,
        null,
    )

    /**
     * The minimum possible video length in nanoseconds.
     */
    private var minimalVideoLengthValue: Long by ImglySettings.ValueImp(
        500_000_000L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf(MIN_TIME),
        Feature.TRIM,
        null,
        null,
        null,
        null,
    )

    /**
     * The maximum video length in nanoseconds as set, -1 if not limited.
     * The sanitized value is returned by [.getMaximumVideoLength].
     *
     * @see .getMaximumVideoLength
     */
    private var maximumVideoLengthInNanosecondsValue: Long by ImglySettings.ValueImp(
        -1L,
        Long::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        false,
        arrayOf(MAX_TIME),
        Feature.TRIM,
        null,
        null,
        null,
        null,
    )

}
