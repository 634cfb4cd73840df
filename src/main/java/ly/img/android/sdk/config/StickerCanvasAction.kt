/*
 * The canvas actions of the sticker and text tools.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
enum class StickerCanvasAction {
  ADD,
  DELETE,
  FLIP,
  BRINGTOFRONT,
  UNDO,
  REDO
}
