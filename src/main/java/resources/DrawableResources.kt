/*
 * Drawable ids of the option and tool icons.
 */
package resources

/**
 * Every field holds an R.drawable id; some names are aliases, so several fields reach one
 * drawable.
 */
object DrawableResources {
  /**
   * iconDelete and iconPlayPauseOption take drawables of their own names, separate from
   * imgly_icon_play_pause_option below.
   */
  @JvmField val iconDelete = R.drawable.iconDelete
  @JvmField val iconPlayPauseOption = R.drawable.iconPlayPauseOption
  /**
   * From z to A, each one-letter field takes the drawable of the same letter.
   */
  @JvmField val z = R.drawable.z
  @JvmField val f = R.drawable.f
  @JvmField val B = R.drawable.B
  @JvmField val k = R.drawable.k
  @JvmField val p = R.drawable.p
  @JvmField val F = R.drawable.F
  @JvmField val T = R.drawable.T
  @JvmField val A = R.drawable.A
  /**
   * These five take the drawables of their own names.
   */
  @JvmField val imgly_icon_bgremoval = R.drawable.imgly_icon_bgremoval
  @JvmField val imgly_icon_mute_unmute = R.drawable.imgly_icon_mute_unmute
  @JvmField val imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option
  @JvmField val imgly_icon_undo = R.drawable.imgly_icon_undo
  @JvmField val imgly_icon_redo = R.drawable.imgly_icon_redo
  /**
   * undoIcon, iconUndo and imgly_icon_undo all hold one id, so replacing that drawable changes all
   * three.
   */
  @JvmField val undoIcon = R.drawable.imgly_icon_undo
  @JvmField val iconUndo = R.drawable.imgly_icon_undo
  /**
   * iconRedo and redoIcon share imgly_icon_redo, and iconRemoveBackground shares
   * imgly_icon_bgremoval.
   */
  @JvmField val iconRedo = R.drawable.imgly_icon_redo
  @JvmField val iconRemoveBackground = R.drawable.imgly_icon_bgremoval
  @JvmField val iconAdd = R.drawable.iconAdd
  @JvmField val iconHorizontalFlip = R.drawable.iconHorizontalFlip
  @JvmField val iconToFront = R.drawable.iconToFront
  @JvmField val redoIcon = R.drawable.imgly_icon_redo
  /**
   * Tool icons from composition to brush, each named exactly like its drawable.
   */
  @JvmField val imgly_icon_tool_composition = R.drawable.imgly_icon_tool_composition
  @JvmField val imgly_icon_tool_trim = R.drawable.imgly_icon_tool_trim
  @JvmField val imgly_icon_tool_audio = R.drawable.imgly_icon_tool_audio
  @JvmField val imgly_icon_tool_transform = R.drawable.imgly_icon_tool_transform
  @JvmField val imgly_icon_tool_filter = R.drawable.imgly_icon_tool_filter
  @JvmField val imgly_icon_tool_adjustment = R.drawable.imgly_icon_tool_adjustment
  @JvmField val imgly_icon_tool_focus = R.drawable.imgly_icon_tool_focus
  @JvmField val imgly_icon_tool_sticker = R.drawable.imgly_icon_tool_sticker
  @JvmField val imgly_icon_tool_text = R.drawable.imgly_icon_tool_text
  @JvmField val imgly_icon_tool_text_design = R.drawable.imgly_icon_tool_text_design
  @JvmField val imgly_icon_tool_overlay = R.drawable.imgly_icon_tool_overlay
  @JvmField val imgly_icon_tool_frame = R.drawable.imgly_icon_tool_frame
  @JvmField val imgly_icon_tool_brush = R.drawable.imgly_icon_tool_brush
  /**
   * The last three fields again take drawables named like themselves.
   */
  @JvmField val fontOptionIcon = R.drawable.fontOptionIcon
  @JvmField val toggleVisibilityIcon = R.drawable.toggleVisibilityIcon
  @JvmField val changeCanvasColorIcon = R.drawable.changeCanvasColorIcon
}
