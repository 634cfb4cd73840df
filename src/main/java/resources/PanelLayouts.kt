package resources

/** The text options panel's layout. */
object PanelLayouts {
  @JvmField val textOptionToolPanel = R.layout.imgly_panel_tool_text_options
}
