package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import composition.CompositionPart
import composition.VideoClip
import composition.VideoPart
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import media.VideoPartListener

/**
 * The videos of a composition, in play order. The parts lie end to end on the composition's time
 * line: each part starts where the trimmed part before it ends. The places are worked out again
 * whenever a part is added, moved or trimmed; an add or a move is told as VIDEO_LIST_CHANGED. Readers
 * and writers of the list hold its lock.
 */
class VideoCompositionSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel), VideoPartListener {

  private val partsLock = ReentrantReadWriteLock(true)
  private val parts = ArrayList<VideoPart>()
  private var isLayingOut = false

  /** The parts in play order; the list follows later changes. */
  val videos: List<VideoPart> = parts

  fun lock() = partsLock.writeLock().lock()

  fun unlock() = partsLock.writeLock().unlock()

  fun lockRead() = partsLock.readLock().lock()

  fun unlockRead() = partsLock.readLock().unlock()

  /** Appends the clip as the last part. */
  fun addVideo(clip: VideoClip) = partsLock.write {
    parts.add(clip)
    clip.addListener(this)
    layOutParts()
    dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED")
  }

  fun moveVideo(part: CompositionPart, toIndex: Int) = partsLock.write {
    if (parts.remove(part)) {
      parts.add(toIndex, part)
      layOutParts()
      dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }
  }

  /** Takes in the edits made to one of the parts. */
  fun updateVideo(part: VideoPart?) = partsLock.write {
    if (part in parts) layOutParts()
  }

  /**
   * The part that plays at the given composition time, or the one [offset] places after it. With
   * [fallbackToNearest], a time outside every part is given to the nearest part.
   */
  fun getVideoPartAt(globalTime: Long, offset: Int = 0, fallbackToNearest: Boolean = false): VideoPart? = partsLock.read {
    var index = parts.indexOfFirst { globalTime >= it.globalStartInNanoseconds && globalTime < it.globalEndInNanoseconds }
    if (index < 0 && fallbackToNearest && parts.isNotEmpty()) {
      index = parts.indices.minByOrNull {
        val part = parts[it]
        maxOf(part.globalStartInNanoseconds - globalTime, globalTime - part.globalEndInNanoseconds)
      }!!
    }
    if (index < 0) null else parts.getOrNull(index + offset)
  }

  /** The length of the composition: the end of its last part. */
  val durationInNano: Long
    get() = partsLock.read { parts.lastOrNull()?.globalEndInNanoseconds ?: 0L }

  override fun onVideoPartChanged(part: VideoPart) = partsLock.write {
    if (!isLayingOut) layOutParts()
  }

  private fun layOutParts() {
    isLayingOut = true
    var time = 0L
    for (part in parts) {
      part.globalStartInNanoseconds = time
      time = part.globalEndInNanoseconds
    }
    isLayingOut = false
  }

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
      override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
    }
  }
}
