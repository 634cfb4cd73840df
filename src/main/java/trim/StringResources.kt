/*
 * String id of the trim tool title.
 */
package trim

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_trim
}
