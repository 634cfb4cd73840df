package picker

import android.content.Intent
import android.provider.MediaStore

object PickerIntents {
  /** The system picker for videos, allowing several when [multiple]. */
  @JvmStatic
  fun createVideoPickerIntent(multiple: Boolean): Intent =
    Intent(Intent.ACTION_PICK)
      .setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
      .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
      .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
}
