package overlayres

import ly.img.android.pesdk.ui.R

/** The overlay tool's layout. */
object LayoutIds {
  @JvmField val toolPanel = R.layout.imgly_panel_tool_overlay
}
