package common

/** Messages of the video composer. */
object AppStrings {
  @JvmField val unsupportedMedia = R.string.imgly_unsupported_media
  @JvmField val pickerNotFound = R.string.imgly_picker_not_found
}
