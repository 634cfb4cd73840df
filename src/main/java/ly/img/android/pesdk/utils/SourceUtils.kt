package ly.img.android.pesdk.utils

import android.net.Uri
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

object SourceUtils {
  /** The video behind the Uri, read from a file (a content Uri is copied first, see [UriUtils.resolveUri]). */
  @JvmStatic
  fun createVideoSource(stateHandler: StateHandler, uri: Uri): VideoSource =
    VideoSource.create(UriUtils.resolveUri(stateHandler, uri) ?: uri)
}
