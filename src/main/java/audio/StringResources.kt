/*
 * String id of the audio tool title.
 */
package audio

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_audio
}
