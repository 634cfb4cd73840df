package ly

/**
 * Where an export is written: a temporary file, the Uri the user gave, or a new gallery entry.
 */
enum class SaveLocation {
  TEMP,
  USER_URI,
  GALLERY_URI,
}
