package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import ly.img.android.pesdk.backend.decoder.VideoSource
import java.io.Closeable
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Decodes frames of videos, through Android's MediaMetadataRetriever, on one worker thread that
 * all users share: [acquire] it and [release] it when done; the last release stops the worker.
 * The newest request is served first, as the newest ones are those on screen. Each result carries
 * its request's source, time and payload; a closed request is dropped and gets no result.
 */
class VideoThumbnailGenerator private constructor() {

  private val queue = LinkedBlockingDeque<FrameRequest>()

  @Volatile
  private var running = true

  private val worker = Thread({ decodeLoop() }, "VideoThumbnailGenerator").apply {
    isDaemon = true
    start()
  }

  /**
   * Asks for the frame at the source's own time, scaled to cover width by height; the callback
   * runs on the worker thread. Close the answer to cancel.
   */
  fun requestThumbnail(
    source: VideoSource,
    timeInNanoseconds: Long,
    width: Int,
    height: Int,
    payload: Long,
    callback: (FrameRequest) -> Unit
  ): Closeable? = FrameRequest(source, timeInNanoseconds, width, height, payload, callback).also { queue.addLast(it) }

  fun release() = synchronized(Companion) {
    users--
    if (users == 0) {
      shared = null
      running = false
      worker.interrupt()
    }
  }

  private fun decodeLoop() {
    val retrievers = HashMap<VideoSource, MediaMetadataRetriever?>()
    try {
      while (running) {
        val request = queue.takeLast()
        val retriever = retrievers.getOrPut(request.videoSource) { open(request.videoSource) } ?: continue
        val frame = try {
          retriever.getFrameAtTime(TimeUnit.NANOSECONDS.toMicros(request.timeInNanoseconds), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: RuntimeException) {
          null
        } ?: continue
        request.deliver(scaleToCover(frame, request.width, request.height))
      }
    } catch (e: InterruptedException) {
      // Released: the worker ends.
    } finally {
      retrievers.values.forEach { it?.release() }
    }
  }

  private fun open(source: VideoSource): MediaMetadataRetriever? {
    val retriever = MediaMetadataRetriever()
    return try {
      retriever.setDataSource(source.uri.path)
      retriever
    } catch (e: RuntimeException) {
      retriever.release()
      null
    }
  }

  private fun scaleToCover(frame: Bitmap, width: Int, height: Int): Bitmap {
    val scale = Math.max(width.toFloat() / frame.width, height.toFloat() / frame.height)
    return Bitmap.createScaledBitmap(
      frame,
      (frame.width * scale).roundToInt().coerceAtLeast(1),
      (frame.height * scale).roundToInt().coerceAtLeast(1),
      true
    )
  }

  /** One asked-for frame; [result] is set when it is decoded. */
  inner class FrameRequest internal constructor(
    val videoSource: VideoSource,
    val timeInNanoseconds: Long,
    internal val width: Int,
    internal val height: Int,
    val payload: Long,
    private val callback: (FrameRequest) -> Unit
  ) : Closeable {

    @Volatile
    private var closed = false

    lateinit var result: Bitmap
      private set

    internal fun deliver(bitmap: Bitmap) {
      if (closed) return
      result = bitmap
      callback(this)
    }

    override fun close() {
      closed = true
      queue.remove(this)
    }
  }

  companion object {
    private var shared: VideoThumbnailGenerator? = null
    private var users = 0

    @JvmStatic
    fun acquire(): VideoThumbnailGenerator = synchronized(this) {
      users++
      shared ?: VideoThumbnailGenerator().also { shared = it }
    }
  }
}
