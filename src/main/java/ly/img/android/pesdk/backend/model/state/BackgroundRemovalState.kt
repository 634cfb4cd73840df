/*
 * Records whether background removal is supported and dispatches an event when the value becomes
 * YES or NO.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * This state holds information about the background removal feature.
 */
internal open class BackgroundRemovalState : ImglyState() {

  var support: Support = Support.UNKNOWN
    set(value) {
      // The field is assigned before dispatching, so listeners read the new value. Assigning
      // UNKNOWN dispatches nothing, and assigning the same value again dispatches again.
      field = value

      when (value) {
        Support.YES -> dispatchEvent("BackgroundRemovalState.IS_SUPPORTED")
        Support.NO -> dispatchEvent("BackgroundRemovalState.IS_UNSUPPORTED")
        else -> {}
      }
    }

  enum class Support {
    UNKNOWN, YES, NO
  }
}
