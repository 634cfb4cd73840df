package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** Tells a listener when an export starts and when it ends. */
class ProgressState : ImglyState() {

  interface Listener {
    fun onExportStart()

    fun onExportDone()
  }

  @Volatile
  private var listener: Listener? = null

  fun setListener(listener: Listener) {
    this.listener = listener
  }

  fun start() {
    listener?.onExportStart()
  }

  /** Ends the export progress. */
  fun end() {
    listener?.onExportDone()
  }
}
