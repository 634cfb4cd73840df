/*
 * String id of the filter tool title.
 */
package filter

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_filter
}
