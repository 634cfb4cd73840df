package res

import ly.img.android.pesdk.ui.R

/** Texts of the audio overlay options panel. */
object Strings {
  @JvmField val audio_title_with_artist = R.string.audio_title_with_artist
  @JvmField val audio_level_neutral = R.string.audio_level_neutral
  @JvmField val audio_level_lower = R.string.audio_level_lower
  @JvmField val audio_level_higher = R.string.audio_level_higher
}
