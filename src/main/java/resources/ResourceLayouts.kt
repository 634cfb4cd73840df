package resources

/** The sticker options panel's layout. */
object ResourceLayouts {
  @JvmField val stickerOptionsPanel = R.layout.imgly_panel_tool_sticker_options
}
