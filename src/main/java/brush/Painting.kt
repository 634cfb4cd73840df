package brush

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField
import java.util.concurrent.locks.ReentrantLock

/** The strokes of the brush tool, in drawing order. */
class Painting() : Parcelable, RevertibleField {

  /** The strokes; readers and writers hold [PaintChunkList.lock] while they touch it. */
  val paintChunks = PaintChunkList()

  private constructor(parcel: Parcel) : this() {
    parcel.readTypedList(paintChunks, PaintChunk.CREATOR)
  }

  /** Drops every stroke. */
  fun recycle() {
    paintChunks.lock()
    try {
      paintChunks.clear()
    } finally {
      paintChunks.unlock()
    }
    paintChunks.notifyChanged()
  }

  /** The strokes drawn so far; chunks are never changed once added. */
  override fun createSavedState(): Any {
    paintChunks.lock()
    try {
      return ArrayList(paintChunks)
    } finally {
      paintChunks.unlock()
    }
  }

  override fun revertState(savedState: Any?) {
    paintChunks.lock()
    try {
      paintChunks.clear()
      @Suppress("UNCHECKED_CAST")
      paintChunks.addAll(savedState as List<PaintChunk>)
    } finally {
      paintChunks.unlock()
    }
    paintChunks.notifyChanged()
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    paintChunks.lock()
    try {
      dest.writeTypedList(paintChunks)
    } finally {
      paintChunks.unlock()
    }
  }

  class PaintChunkList : ArrayList<PaintChunk>() {
    private val lock = ReentrantLock()

    /** Called after the strokes changed, e.g. by the layer that draws them. */
    var onChanged: (() -> Unit)? = null

    fun lock() = lock.lock()

    fun unlock() = lock.unlock()

    fun notifyChanged() {
      onChanged?.invoke()
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Painting> {
      override fun createFromParcel(source: Parcel) = Painting(source)
      override fun newArray(size: Int) = arrayOfNulls<Painting>(size)
    }
  }
}
