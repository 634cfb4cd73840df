package res

import ly.img.android.pesdk.ui.R

/** View ids of the audio overlay options panel. */
object Ids {
  @JvmField val quick_option_list = R.id.quick_option_list
  @JvmField val audio_title_label = R.id.audio_title_label
  @JvmField val audio_level_slider = R.id.audio_level_slider
}
