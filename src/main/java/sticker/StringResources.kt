/*
 * String id of the sticker tool title.
 */
package sticker

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_sticker
}
