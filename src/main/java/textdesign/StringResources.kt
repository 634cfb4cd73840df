/*
 * String id of the textdesign tool title.
 */
package textdesign

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_textdesign
}
