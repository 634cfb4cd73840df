package core

import ly.img.android.pesdk.ui.R

/** Messages of the video library. */
object StringRes {
  @JvmField val noPickerApp = R.string.imgly_picker_not_found
  @JvmField val unsupportedVideo = R.string.imgly_unsupported_media
}
