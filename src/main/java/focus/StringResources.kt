/*
 * String id of the focus tool title.
 */
package focus

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_focus
}
