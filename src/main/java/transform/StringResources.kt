/*
 * String id of the transform tool title.
 */
package transform

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_transform
}
