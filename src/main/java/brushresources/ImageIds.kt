/*
 * Drawable ids of the brush tool icons.
 */
package brushresources

import resources.R

object ImageIds {
  @JvmField val a = R.drawable.a
}
