package features

/** The tools and abilities a product edition can hold under its licence. */
enum class Feature {
  ADJUSTMENTS, ALLOW_CUSTOM_ASSET, AUDIO, BRUSH, COMPOSITION, FILTER, FOCUS, FRAME, OVERLAY, STICKER,
  TEXT, TEXT_DESIGN, TRANSFORM, TRIM, VIDEO_LIBRARY
}
