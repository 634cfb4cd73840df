/*
 * String id of the overlay tool title.
 */
package overlay

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_overlay
}
