/*
 * The options of the sticker tool.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
enum class StickerAction {
  BRIGHTNESS,
  COLOR,
  CONTRAST,
  OPACITY,
  REPLACE,
  SATURATION,
  STRAIGHTEN,
  REMOVE_BACKGROUND,
  DURATION
}
