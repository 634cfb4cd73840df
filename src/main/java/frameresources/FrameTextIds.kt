/*
 * String ids of the frame tool labels.
 */
package frameresources

import resources.R

object FrameTextIds {
  @JvmField val a = R.string.a
  @JvmField val b = R.string.b
  @JvmField val c = R.string.c
  @JvmField val d = R.string.d
}
