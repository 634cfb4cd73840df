/*
 * String id of the frame tool title.
 */
package frame

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_frame
}
