/*
 * Holds the layout id of the audio overlay options panel.
 */
package res

import ly.img.android.pesdk.ui.R

object Layouts {
  @JvmField val panel_audio_overlay_options = R.layout.panel_audio_overlay_options
}
