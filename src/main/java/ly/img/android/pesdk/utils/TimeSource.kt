package ly.img.android.pesdk.utils

import android.os.SystemClock

/**
 * A clock in nanoseconds that runs or stands still. Its time is kept inside the range given by
 * [setRange]; an end below the start leaves the range open at the end.
 */
class TimeSource {

  private var baseTime = 0L
  private var startedAt = 0L
  private var isRunning = false
  private var rangeStart = 0L
  private var rangeEnd = -1L

  /** The current time, clamped to the range. */
  val time: Long
    @Synchronized get() = clamp(if (isRunning) baseTime + SystemClock.elapsedRealtimeNanos() - startedAt else baseTime)

  private fun clamp(value: Long): Long {
    val atLeastStart = value.coerceAtLeast(rangeStart)
    return if (rangeEnd >= rangeStart) atLeastStart.coerceAtMost(rangeEnd) else atLeastStart
  }

  @Synchronized
  fun setRange(min: Long, max: Long) {
    baseTime = time
    startedAt = SystemClock.elapsedRealtimeNanos()
    rangeStart = min
    rangeEnd = max
    baseTime = clamp(baseTime)
  }

  /** Jumps to the given time; a running clock runs on from there. */
  @Synchronized
  fun seekTo(time: Long) {
    baseTime = clamp(time)
    startedAt = SystemClock.elapsedRealtimeNanos()
  }

  /** Sets the time and stops the clock there. */
  @Synchronized
  fun setTime(time: Long) {
    seekTo(time)
    isRunning = false
  }

  /** Sets the time and lets the clock run on from there. */
  @Synchronized
  fun setTimeWhilePlaying(time: Long) {
    seekTo(time)
    isRunning = true
  }

  @Synchronized
  fun start() {
    if (!isRunning) {
      seekTo(baseTime)
      isRunning = true
    }
  }

  @Synchronized
  fun stop() {
    baseTime = time
    isRunning = false
  }
}
