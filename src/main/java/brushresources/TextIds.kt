/*
 * String ids of the brush tool labels.
 */
package brushresources

import resources.R

object TextIds {
  @JvmField val a = R.string.a
  @JvmField val c = R.string.c
  @JvmField val d = R.string.d
  @JvmField val e = R.string.e
}
