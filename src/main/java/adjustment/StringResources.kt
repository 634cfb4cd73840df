/*
 * String id of the adjustment tool title.
 */
package adjustment

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_adjustment
}
