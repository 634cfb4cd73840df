package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import geometry.ImageSize
import java.io.File
import kotlin.math.roundToLong

/**
 * A handle on a video, found by its Uri. Its format is read once, through Android's
 * MediaMetadataRetriever, on the first [fetchFormatInfo]. A composition Uri (host
 * `composition_video`, made by LoadSettings.createCompositionUri) names no file: its source type is
 * EMPTY and its format is taken from the Uri's query.
 */
class VideoSource private constructor(val uri: Uri) {

  enum class SOURCE_TYPE {
    EMPTY,
    URI,
  }

  val sourceType = if (uri.host == "composition_video") SOURCE_TYPE.EMPTY else SOURCE_TYPE.URI

  private val thumbnail by lazy { readThumbnail() }

  private val formatInfo by lazy { if (sourceType == SOURCE_TYPE.EMPTY) compositionFormat() else readFormat() }

  /**
   * The video's format, or null if the source cannot be read as a playable media file.
   */
  fun fetchFormatInfo(): FormatInfo? = formatInfo

  /** The first frame as an image (written once to a PNG file), or null if it cannot be read. */
  fun getThumbnailImageSource(): ImageSource? = thumbnail

  private fun readThumbnail(): ImageSource? {
    val retriever = MediaMetadataRetriever()
    return try {
      retriever.setDataSource(uri.path)
      val frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: return null
      val file = File.createTempFile("video_thumbnail", ".png")
      file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
      ImageSource.create(Uri.fromFile(file))
    } catch (e: Exception) {
      null
    } finally {
      retriever.release()
    }
  }

  private fun compositionFormat() = FormatInfo(
    0L,
    uri.getQueryParameter("fps")?.toDoubleOrNull(),
    uri.getQueryParameter("width")?.toIntOrNull() ?: 0,
    uri.getQueryParameter("height")?.toIntOrNull() ?: 0,
    0,
  )

  private fun readFormat(): FormatInfo? {
    val retriever = MediaMetadataRetriever()
    return try {
      retriever.setDataSource(uri.path)
      fun read(key: Int) = retriever.extractMetadata(key)
      val durationInMs = read(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: return null
      val frameCount = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toDoubleOrNull()
      FormatInfo(
        durationInMs * 1_000_000L,
        frameCount?.takeIf { durationInMs > 0 }?.let { it * 1000.0 / durationInMs }
          ?: read(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)?.toDoubleOrNull(),
        read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
        read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0,
        read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull() ?: 0,
      )
    } catch (e: RuntimeException) {
      null
    } finally {
      retriever.release()
    }
  }

  /**
   * The format of a video.
   *
   * @property durationInNano the length in nanoseconds
   * @property frameRate the frames per second, null if unknown
   */
  class FormatInfo(
    val durationInNano: Long,
    val frameRate: Double?,
    private val width: Int,
    private val height: Int,
    private val rotation: Int,
  ) {
    /** The size as shown: width and height swap for a quarter turn. */
    fun getRotatedSize() = if (rotation % 180 == 0) ImageSize(width, height) else ImageSize(height, width)
  }

  override fun equals(other: Any?) = other is VideoSource && other.uri == uri

  override fun hashCode() = uri.hashCode()

  companion object {
    @JvmStatic
    fun create(uri: Uri) = VideoSource(uri)

    /** The length of the given number of frames at the given frame rate. */
    @JvmStatic
    fun framesDurationInNano(frames: Int, frameRate: Double): Long = (frames * 1_000_000_000.0 / frameRate).roundToLong()
  }
}
