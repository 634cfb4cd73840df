package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** What the editor shows: the viewport of its preview on the screen. */
open class EditorShowState : ImglyState() {
  private val viewport = Rect()

  /** The editor is ready once its preview has a size. */
  fun isReady(): Boolean = synchronized(viewport) { !viewport.isEmpty }

  fun setViewport(x: Int, y: Int, width: Int, height: Int) {
    val wasReady = isReady()
    synchronized(viewport) { viewport.set(x, y, x + width, y + height) }
    if (!wasReady && isReady()) dispatchEvent("EditorShowState.IS_READY")
  }

  /** Tells the listeners that what the editor shows has changed. */
  fun notifyChanged() = dispatchEvent("EditorShowState.TRANSFORMATION")
}
