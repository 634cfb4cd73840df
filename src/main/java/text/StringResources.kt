/*
 * String id of the text tool title.
 */
package text

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_text
}
