/*
 * String id of the composition tool title.
 */
package composition

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_composition
}
