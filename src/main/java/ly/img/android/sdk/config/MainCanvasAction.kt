/*
 * The quick actions on the main canvas.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
enum class MainCanvasAction {
  REMOVE_BACKGROUND,
  SOUND_ON_OFF,
  PLAY_PAUSE,
  UNDO,
  REDO
}
