package ly

/**
 * The file format of an export. AUTO is resolved from the source before an export.
 *
 * @property extension the file name suffix, with its dot
 */
enum class OutputFormat(val extension: String) {
  AUTO(""),
  VIDEO_MP4(".mp4"),
  IMAGE_PNG(".png"),
  IMAGE_JPEG(".jpg"),
}
