/*
 * String id of the brush tool title.
 */
package brush

import resources.R

object StringResources {
  @JvmField val toolTitle = R.string.imgly_tool_title_brush
}
